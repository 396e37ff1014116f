/*
 * Shows a bank account form whose bank name field suggests entries from a string array resource.
 */
package ir.belvivia.inet.screens.monetization

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button

import ir.belvivia.inet.R
import ir.belvivia.inet.screens.base.BaseFragment

class UserBankAccountFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_bank_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.btnSave)?.setOnClickListener {
            // saving has no action yet
        }

        // Each suggestion row uses the platform's simple one-line list item layout.
        val adapter = ArrayAdapter<String>(context, android.R.layout.simple_list_item_1)
        val banks = resources.getStringArray(R.array.bank_names_array)
        // ArrayAdapter's default filter suggests entries whose text, or any word in it, starts
        // with what the user types; a duplicate name in the array would show twice.
        adapter.addAll(banks.asList())
        requireView().findViewById<AutoCompleteTextView>(R.id.txtBankAccName).setAdapter(adapter)
    }

}
