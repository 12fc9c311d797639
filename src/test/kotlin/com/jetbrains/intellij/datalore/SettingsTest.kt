/*
 * Tests the settings page registered with id "datalore.settings": endpoint fields are trimmed on
 * apply and restored by reset, the publishing sign-out button and token field work, and the
 * upload-dialog check box is stored. It also checks the plugin's one usage metric. settings()
 * builds the page on the EDT, and the tests edit its Swing fields on the EDT before calling
 * isModified, apply and reset.
 */
package com.jetbrains.intellij.datalore

import com.intellij.notification.Notification
import com.intellij.openapi.options.Configurable
import com.jetbrains.intellij.datalore.api.DataloreRequests
import com.jetbrains.intellij.datalore.config.DataloreEndpointConfig
import com.jetbrains.intellij.datalore.config.PluginConfig
import com.jetbrains.intellij.datalore.services.AuthService
import org.apache.http.impl.client.HttpClients
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JSpinner
import javax.swing.JTextField

class SettingsTest : PluginTestCase() {

    private fun settings(): Pair<Configurable, JComponent> {
        // single{} fails when no configurable, or more than one, has this id; the component is
        // built on the EDT and `!!` fails the test if none is returned.
        val configurable = plugin.configurables.single { it.id == "datalore.settings" }.create()
        return configurable to onEdt { configurable.createComponent()!! }
    }

    @Test
    fun settingsPageStoresTrimmedEndpointsAndShowsThemAgain() {
        val config = DataloreEndpointConfig.instance
        val (configurable, panel) = settings()
        val urlField = panel.all(JTextField::class.java).first { it.text == "http://localhost" }
        assertFalse(onEdt { configurable.isModified })
        onEdt { urlField.text = " http://example.test/ " }
        assertTrue(onEdt { configurable.isModified })
        onEdt { configurable.apply() }
        assertEquals("http://example.test", config.endpointUrl)
        assertEquals("http://example.test:$port/auth_token", DataloreRequests.tokenRequest("a").uri.toString())

        config.endpointPort = 9000
        onEdt { urlField.text = "http://changed.test" }
        // reset() reloads the fields from the config, dropping the unapplied edit and showing the
        // port set directly above (9000).
        onEdt { configurable.reset() }
        assertEquals("http://example.test", urlField.text)
        assertEquals(9000, panel.all(JSpinner::class.java).first().value)
        assertFalse(onEdt { configurable.isModified })
    }

    @Test
    fun settingsPageSignsOutOfPublishingTakesATypedTokenAndTurnsTheUploadDialogOff() {
        val token = HttpClients.createDefault().use { client ->
            val token = AuthService.getInstance().receivePublishingToken(client)!!
            get("http://localhost:$port/confirm_token?confirmationToken=${token.confirmationToken}")
            AuthService.getInstance().validatePublishingToken(client)
            token.value
        }
        val (configurable, panel) = settings()
        val tokenField = panel.all(JTextField::class.java).single { it.text == token }
        val signOut = panel.all(JButton::class.java).single { it.text == "Sign Out" }
        assertTrue(signOut.isEnabled)
        val notified = Notification.getNotified().size
        onEdt { signOut.doClick() }
        assertFalse(AuthService.getInstance().hasPublishingToken())
        assertFalse(signOut.isEnabled)
        // An unchanged notification count shows that sign-out from this page posts no
        // notification.
        assertEquals(notified, Notification.getNotified().size)

        onEdt { tokenField.text = " typed " }
        onEdt { panel.all(JCheckBox::class.java).single().doClick() }
        onEdt { configurable.apply() }
        // The typed " typed " is stored trimmed on apply, and the click on the page's only check
        // box turns showUploadDialog off.
        assertEquals("typed", AuthService.getInstance().getPublishingToken())
        assertFalse(PluginConfig.getInstance().showUploadDialog)
    }

    @Test
    fun metaCollectorReportsThePluginVersion() {
        val metric = plugin.collectors.single().metrics.single()
        assertEquals("plugin.version", metric.eventId)
        assertEquals("{value=${plugin.version}}", metric.data.toString())
    }
}
