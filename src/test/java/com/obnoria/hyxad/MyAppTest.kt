/*
 * Checks what MyApp sets up when Robolectric creates it. Both the MyApp and BaseApp instance
 * fields point at the application, its keys are KeyUtils, and the api exists. The image URL is
 * derived from the OSS address, and a new SmartRefreshLayout gets a ClassicsHeader with a white_f9
 * background.
 */
package com.obnoria.hyxad

import android.graphics.drawable.ColorDrawable
import androidx.core.content.ContextCompat
import com.obnoria.hyxad.http.IHttpUrl
import com.obnoria.hyxad.utils.KeyUtils
import com.obnoria.module.BaseApp
import com.obnoria.module.http.HttpUrl
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MyAppTest {

    @Test
    fun onCreateSetsUpTheAppAndItsLibraries() {
        // Robolectric has already created the application before the test body runs, so only the
        // results are checked.
        val app = RuntimeEnvironment.getApplication() as MyApp
        assertSame(app, MyApp.instance)
        assertSame(app, BaseApp.instance)
        assertSame(KeyUtils, app.keys)
        assertNotNull(BaseApp.api)
        assertEquals(HttpUrl.local(IHttpUrl.OSS_URL), HttpUrl.IMAGE_URL)
        // Child 0 of a freshly built layout must be the ClassicsHeader, or the cast fails.
        val header = SmartRefreshLayout(app).getChildAt(0) as ClassicsHeader
        assertEquals(ContextCompat.getColor(app, R.color.white_f9), (header.background as ColorDrawable).color)
    }
}
