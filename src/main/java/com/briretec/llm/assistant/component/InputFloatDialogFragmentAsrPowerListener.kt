/*
 * Forwards speech input power levels to the voice overlay, clamped to 0..1, so a reading of 1.4
 * arrives as 1.
 */
package com.briretec.llm.assistant.component

internal class InputFloatDialogFragmentAsrPowerListener(
    private val fragment: InputFloatDialogFragment
) : (Float) -> Unit {
  public override fun invoke(power: Float) {
    fragment.voiceOverlay.updatePower(power.coerceIn(0f, 1f))
  }
}
