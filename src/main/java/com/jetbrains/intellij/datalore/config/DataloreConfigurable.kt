/*
 * Builds the plugin's settings page: a Kotlin UI DSL panel with a publishing section and, only
 * when IS_INTERNAL_MODE is set, an endpoint section. Each section is a (Row) -> Unit lambda that
 * places Swing components into the rows it is given and ties them to stored settings through
 * withBinding, which supplies a component getter and setter plus a model getter and setter. Both
 * endpoint sections come from one factory that lets a preset combo box fill in the URL and port
 * fields. The sign-out button clears the token field at once.
 */
package com.jetbrains.intellij.datalore.config

import com.intellij.openapi.options.BoundConfigurable
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.PortField
import com.intellij.ui.layout.Row
import com.intellij.ui.layout.panel
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.IS_INTERNAL_MODE
import com.jetbrains.intellij.datalore.services.AuthService
import com.jetbrains.intellij.datalore.util.INTELLIJ_SPACING_CONFIGURATION
import com.jetbrains.intellij.datalore.actions.publishing.handlers.PublishingSignOutActionHandler

import javax.swing.DefaultComboBoxModel
import javax.swing.JButton
import javax.swing.JTextField

import kotlin.reflect.KMutableProperty0

class DataloreConfigurable
  : BoundConfigurable(DataloreBundle.message("datalore.title")), SearchableConfigurable, Configurable.NoScroll {

  private val myAuthService = AuthService.getInstance()

  private val myPluginConfig = PluginConfig.getInstance()
  private val myDataloreEndpointConfig = DataloreEndpointConfig.getInstance()

  // Converted to arrays because DefaultComboBoxModel takes an array of items.
  private val myDataloreEndpoints =
    DataloreEndpointPresetService.getDefaultPresets().toTypedArray()

  private val myPublishingEndpoints =
    DataloreEndpointPresetService.getDefaultPublishingPresets().toTypedArray()

  private val endpointPanel = abstractEndpointPanel(
    myDataloreEndpoints,
    DataloreBundle.message("datalore.endpoint.url.label"),
    myDataloreEndpointConfig::endpointUrl,
    myDataloreEndpointConfig::endpointPort,
    myDataloreEndpointConfig::endpointAlias
  )

  // Invoked only from createPanel, after construction, so it can read publishingEndpointPanel even
  // though that property is declared below it. Each part gets its own child row from
  // createRow(null).
  private val publishingPanel: (Row) -> Unit = { row: Row ->
    publishingTokenPanel()(row.createRow(null))
    if (IS_INTERNAL_MODE) {
      publishingEndpointPanel(row.createRow(null))
    }
    row.createRow(null).checkBox(DataloreBundle.message("datalore.publishing.settings.show_upload"),
                                 myPluginConfig::showUploadDialog)
  }

  private val publishingEndpointPanel = abstractEndpointPanel(
    myPublishingEndpoints,
    DataloreBundle.message("datalore.publishing.url.label"),
    myDataloreEndpointConfig::publishingEndpointUrl,
    myDataloreEndpointConfig::publishingPort,
    myDataloreEndpointConfig::publishingAlias
  )

  // The endpoint section is left out of the panel entirely outside internal mode, so its bindings
  // are never applied or reset there.
  override fun createPanel(): DialogPanel {
    return panel {
      if (IS_INTERNAL_MODE) {
        titledRow(DataloreBundle.message("datalore.preferences.labels.endpoint")) {
          row { endpointPanel(this) }
        }
      }
      titledRow(DataloreBundle.message("datalore.preferences.labels.publishing")) {
        row { publishingPanel(this) }
      }
    }
  }

  override fun getId(): String = "datalore.settings"


  // The field and button are created once per call, and the returned lambda and the listener share
  // them.
  private fun publishingTokenPanel(): (Row) -> Unit {
    val publishingTokenField = JTextField()
    publishingTokenField.isEnabled = IS_INTERNAL_MODE
    val signOutButton = JButton(DataloreBundle.message("datalore.publishing.token.sign_out"))
    // Reflects the sign-in state when the panel is built, not later changes.
    signOutButton.isEnabled = myAuthService.isPublishedSignedIn()
    signOutButton.addActionListener {
      // Clearing the field and disabling the button make the page match the signed-out state
      // without a reset.
      PublishingSignOutActionHandler(null, false).signOut()
      publishingTokenField.text = null
      signOutButton.isEnabled = false
    }

    return { row: Row ->
      with(row) {
        label(DataloreBundle.message("datalore.publishing.token.label"))

        // Trimmed on both read and save, so " abc " is stored as "abc"; a null stored token is
        // shown as an empty field.
        publishingTokenField(
          growX, pushX
        ).withBinding(
          { publishingTokenField.text.trim() },
          { text -> publishingTokenField.text = text },
          { myAuthService.getPublishingToken() ?: "" },
          { token -> myAuthService.setPublishingToken(token.trim()) })

        signOutButton(gapLeft = INTELLIJ_SPACING_CONFIGURATION.horizontalGap)
      }
    }
  }

  // Each call builds its own text field, port field and combo box, so the main and publishing
  // endpoint panels do not share components.
  private fun abstractEndpointPanel(
    presets: Array<DataloreEndpoint>,
    urlLabel: String,
    urlAccessor: KMutableProperty0<String>,
    portAccessor: KMutableProperty0<Int>,
    aliasAccessor: KMutableProperty0<String>
  ): (Row) -> Unit {
    val urlTextField = JTextField()
    val portField = PortField()
    val presetsComboBox = ComboBox(DefaultComboBoxModel(presets))
    // Set while reset selects the stored preset, so that the stored URL and port are kept.
    var isResetting = false
    // Picking a preset overwrites the URL and port fields with that preset's values.
    presetsComboBox.addActionListener {
      if (!isResetting) (presetsComboBox.selectedItem as DataloreEndpoint).also {
        urlTextField.text = it.url
        portField.value = it.port
      }
    }

    return { row: Row ->
      with(row) {
        row(urlLabel) {
          urlTextField().withBinding(
            { processUrlInput(urlTextField.text) },
            { text -> urlTextField.text = text },
            urlAccessor.getter,
            urlAccessor.setter)
        }
        row(DataloreBundle.message("datalore.endpoint.port.label")) {
          portField().withBinding(
            { portField.value as Int },
            { port -> portField.value = port },
            portAccessor.getter,
            portAccessor.setter)
        }
        row(DataloreBundle.message("datalore.endpoint.presets.label")) {
          // Only the preset's name is stored, as the alias.
          presetsComboBox().withBinding(
            { (presetsComboBox.selectedItem as DataloreEndpoint).name },
            { alias ->
              isResetting = true
              // An alias matching no preset name falls back to the first preset; with no presets
              // the selection becomes null.
              presetsComboBox.selectedItem = presets.find { it.name == alias } ?: presets.firstOrNull()
              isResetting = false
            },
            aliasAccessor.getter,
            aliasAccessor.setter)
        }
      }
    }
  }

  // trim whitespace and `/` symbols from both ends (if any)
  private fun processUrlInput(url: String): String = url.trim { it.isWhitespace() || it == '/' }
}
