package com.jetbrains.intellij.datalore.forms

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.uiDesigner.core.GridConstraints
import com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER
import com.intellij.uiDesigner.core.GridConstraints.FILL_BOTH
import com.intellij.uiDesigner.core.GridConstraints.FILL_NONE
import com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW
import com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK
import com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED
import com.intellij.uiDesigner.core.GridLayoutManager
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.services.AuthService

import java.awt.Dimension
import java.awt.Insets
import java.util.ResourceBundle

import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class SignInForm constructor(project: Project) : DialogWrapper(project, false) {

  companion object {

    fun signInForm(project: Project): String? {
      val dialog = SignInForm(project)
      dialog.show()
      if (dialog.isOK) {
        AuthService.getInstance().email = dialog.getEmail()
        return dialog.getEmail()
      }
      else {
        return null
      }
    }
  }

  private var myMainPanel: JPanel? = null
  private var myEmailInput: JBTextField? = null

  fun getEmail(): String {
    return myEmailInput!!.text
  }

  override fun createCenterPanel(): JComponent? {
    return myMainPanel
  }

  override fun doValidate(): ValidationInfo? {
    val email = getEmail()
    if (email.length > 0) {
      return super.doValidate()
    }
    else {
      return ValidationInfo(DataloreBundle.message("datalore.sign_in.validation.email.empty"), myEmailInput)
    }
  }

  init {
    setupUI()
    title = DataloreBundle.message("datalore.sign_in.title")
    myEmailInput?.text = AuthService.getInstance().email
    init()
  }

  private fun setupUI() {
    val panel = JPanel()
    myMainPanel = panel
    panel.layout = GridLayoutManager(2, 1, Insets(0, 0, 0, 0), -1, -1, false, false)
    val field = JBTextField()
    myEmailInput = field
    panel.add(field, GridConstraints(1, 0, 1, 1, ANCHOR_CENTER, FILL_BOTH,
        SIZEPOLICY_CAN_SHRINK or SIZEPOLICY_CAN_GROW, SIZEPOLICY_CAN_SHRINK or SIZEPOLICY_CAN_GROW, null, null, null, 1))
    val label = JBLabel()
    loadLabelText(label, ResourceBundle.getBundle("messages/DataloreBundle").getString("datalore.sign_in.label"))
    panel.add(
      label,
      GridConstraints(0, 0, 1, 1, ANCHOR_CENTER, FILL_NONE,
          SIZEPOLICY_CAN_SHRINK or SIZEPOLICY_CAN_GROW, SIZEPOLICY_FIXED, null, Dimension(-1, 40), null)
    )
  }

  fun `$$$getRootComponent$$$`(): JComponent? {
    return myMainPanel
  }

  /**
   * Loads label text. If text contains '&' symbol then next symbol is assigned to
   * the mnemonic of the specified label.
   */
  private fun loadLabelText(label: JLabel, s: String) {
    val text = StringBuffer()
    var hasMnemonic = false
    var mnemonic = '\u0000'
    var mnemonicIndex = -1
    var i = 0
    while (i < s.length) {
      if (s[i] == '&') {
        i++
        if (i == s.length) {
          break
        }
        if (!hasMnemonic && s[i] != '&') {
          hasMnemonic = true
          mnemonic = s[i]
          mnemonicIndex = text.length
        }
      }
      text.append(s[i])
      i++
    }
    label.text = text.toString()
    if (hasMnemonic) {
      label.displayedMnemonic = mnemonic.toInt()
      label.displayedMnemonicIndex = mnemonicIndex
    }
  }
}
