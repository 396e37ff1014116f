/*
 * Checks PagedList.fromResult against Retrofit results. The total is read from the X-Total-Pages
 * header: header "3" with body [a, b] gives PagedList(3, [a, b]). A success without the header
 * gets a total of 0 and keeps its body. An HTTP error or an IOException both give a total of 0 and
 * an empty list.
 */
package com.github.landetra.mushtudroid.adapter.model

import okhttp3.Headers
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Response
import retrofit2.adapter.rxjava2.Result
import java.io.IOException

class PagedListTest {

    @Test
    fun totalComesFromTheTotalPagesHeaderAndFailuresGiveAnEmptyPage() {
        val paged = PagedList.fromResult(Result.response(Response.success(listOf("a", "b"), Headers.of("X-Total-Pages", "3"))))
        assertEquals(PagedList(3, listOf("a", "b")), paged)

        assertEquals(PagedList(0, listOf("a")), PagedList.fromResult(Result.response(Response.success(listOf("a")))))
        assertEquals(PagedList(0, emptyList<String>()),
            PagedList.fromResult(Result.response(Response.error<List<String>>(500, ResponseBody.create(null, "")))))
        assertEquals(PagedList(0, emptyList<String>()), PagedList.fromResult(Result.error<List<String>>(IOException())))
    }
}
