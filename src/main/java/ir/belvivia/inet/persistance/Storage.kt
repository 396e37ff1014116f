/*
 * Stores the signed-in user as Gson JSON in one preferences file. It also copies profile fields
 * into a second file, using keys taken from string resources. Both methods are synchronized on the
 * instance and use commit, so the writes finish before each call returns.
 */
package ir.belvivia.inet.persistance

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.belvivia.inet.model.User

import ir.belvivia.inet.R

class Storage(private val context: Context) {
    private val preferences: SharedPreferences = context.getSharedPreferences("pref_raw_storage", Context.MODE_PRIVATE)
    private val userPreference = context.getSharedPreferences("pref_raw_storage_user", Context.MODE_PRIVATE)

    @Synchronized
    fun getCurrentUser(): User? {
        val userJson = preferences.getString("current_user", null)
        return if (userJson != null) {
            // The TypeToken gives Gson the target type; a new Gson instance is made on every call.
            Gson().fromJson<User>(userJson, object : TypeToken<User>() {}.type)
        } else {
            null
        }
    }

    @Synchronized
    fun setCurrentUser(user: User?) {
        if (user != null) {
            preferences.edit().putString("current_user", Gson().toJson(user)).commit()
            userPreference.edit().also {
                // Null profile fields are stored as empty strings, and a null contactInfo empties
                // all five address entries.
                it.putString(context.getString(R.string.key_pref_display_name), user.name ?: "")
                it.putString(context.getString(R.string.key_pref_about_me), user.aboutMe ?: "")
                it.putString(context.getString(R.string.key_pref_instagram_addr), user.contactInfo?.instagramAddress ?: "")
                it.putString(context.getString(R.string.key_pref_fb_addr), user.contactInfo?.facebookAddress ?: "")
                it.putString(context.getString(R.string.key_pref_telegram_addr), user.contactInfo?.telegramAddress ?: "")
                it.putString(context.getString(R.string.key_pref_site_addr), user.contactInfo?.siteAddress ?: "")
                it.putString(context.getString(R.string.key_pref_twitter_addr), user.contactInfo?.twitterAddress ?: "")
                it.commit()
            }
        } else {
            // Clearing the user removes only the JSON entry; the profile fields in the second file
            // stay as they were.
            preferences.edit().remove("current_user").commit()
        }
    }
}
