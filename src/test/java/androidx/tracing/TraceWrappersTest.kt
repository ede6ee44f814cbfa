/*
 * Checks under Robolectric that each static wrapper in Wrappers has the same effect as the
 * platform member it wraps: building touch-delegate info from a region map, creating file-system
 * exceptions that keep the file name, setting content MIME types on an EditorInfo, and marking a
 * view as a keyboard navigation cluster.
 */
package androidx.tracing

import android.graphics.Region
import android.view.View
import android.view.inputmethod.EditorInfo
import com.google.android.material.appbar.AppBarLayout
import com.milarix.ydcw.MainPageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import androidx.tracing.`Trace$$ExternalSyntheticApiModelOutline0` as Wrappers

@RunWith(RobolectricTestRunner::class)
class TraceWrappersTest {
    @Test
    fun wrappersDoWhatTheirPlatformMembersDo() {
        // A fully set-up MainPageActivity serves as the context for the View and AppBarLayout
        // built below.
        val activity = Robolectric.buildActivity(MainPageActivity::class.java).setup().get()
        // The map has one region-to-view entry, so the built info must report exactly one region.
        val info = Wrappers.createTouchDelegateInfo(mapOf(Region(0, 0, 10, 10) to View(activity)))
        assertEquals(1, info.regionCount)
        assertEquals("a", Wrappers.createFileSystemException("a").file)
        assertEquals("b", Wrappers.createFileSystemLoopException("b").file)

        val editorInfo = EditorInfo()
        val types = arrayOf("image/png")
        Wrappers.setContentMimeTypes(editorInfo, types)
        // assertSame needs the very array passed in to be stored, so a wrapper that copied it
        // would fail here.
        assertSame(types, editorInfo.contentMimeTypes)

        val appBar = AppBarLayout(activity)
        Wrappers.setKeyboardNavigationCluster(appBar, true)
        assertTrue(appBar.isKeyboardNavigationCluster)
    }
}
