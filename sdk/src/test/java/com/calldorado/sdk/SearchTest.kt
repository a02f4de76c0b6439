/*
 * Checks searchCalldorado against the backend. Each answer is recorded together with the thread it
 * arrived on. A spam report changes the next answer, a failed request still answers, and a third
 * search right after two others is refused.
 */
package com.calldorado.sdk

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    /**
     * One callback call: the name, the formatted number, the spam flag, and whether it ran on the
     * main looper.
     */
    private data class Answer(val name: String?, val number: String?, val isSpam: Boolean?, val onMainThread: Boolean)

    /**
     * A copy-on-write list, because asynchronous callbacks add to it from another thread while the
     * test thread reads it.
     */
    private val answers = CopyOnWriteArrayList<Answer>()

    /**
     * Returns null at once when searchCalldorado refuses the search. Otherwise it waits until the
     * list grows past the size taken before the call and returns the newest answer.
     */
    private fun search(number: String, isCallbackAsync: Boolean): Answer? {
        val before = answers.size
        if (!Calldorado.searchCalldorado(number, isCallbackAsync) { name, formatted, isSpam ->
                answers += Answer(name, formatted, isSpam, Looper.myLooper() == Looper.getMainLooper())
            }) return null
        waitFor { answers.size > before }
        return answers.last()
    }

    @Test
    fun searchAnswersFromTheBackendAndIsLimited() {
        val backend = startSdk()
        setHostKeys("app-key", "token")

        val before = search("+45 33 44 55 66", false)!!
        // A search that succeeds returns the number with its spaces removed: "+45 33 44 55 66"
        // becomes "+4533445566".
        assertEquals(Answer("", "+4533445566", false, true), before)

        Calldorado.sendNumberIsSpam(app, "+4533445566")
        waitFor { backend.spamReports.isNotEmpty() }
        val after = search("+45 33 44 55 66", true)!!
        assertTrue(after.isSpam!!)
        assertFalse(after.onMainThread)

        // A failed request still answers: no name, the number as given, not spam.
        backend.close()
        assertEquals(Answer("", "+45 33 44 55 66", false, true), search("+45 33 44 55 66", false))

        // Too many searches within a minute are refused and never answered.
        search("1", false)
        search("2", false)
        // This is the third search in quick succession after the two above, so it is refused and
        // no callback is registered.
        assertEquals(null, search("3", false))
        // The pause gives any late callback time to arrive; the newest answer must still not be
        // one for "3".
        Thread.sleep(200)
        assertNotEquals("3", answers.last().number)
    }
}
