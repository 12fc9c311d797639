/*
 * Logs counter events for plugin actions to the platform's usage statistics under the group
 * datalore.actions. Each public method fixes one ActionEndedResult and calls countAction.
 * countAction sends the action's eventId with a result field set to that result's desc.
 */
package com.jetbrains.intellij.datalore.statistics

import com.intellij.internal.statistic.eventLog.FeatureUsageData
import com.intellij.internal.statistic.service.fus.collectors.FUCounterUsageLogger

object DataloreActionsCounterCollector {
  private const val GROUP_ID = "datalore.actions"

  fun countSuccess(action: LoggedActionWithResult) = countAction(action, ActionEndedResult.SUCCESS)

  fun countCancel(action: LoggedActionWithResult) = countAction(action, ActionEndedResult.CANCELED)

  fun countError(action: LoggedActionWithResult) = countAction(action, ActionEndedResult.ERROR)

  private fun countAction(action: LoggedActionWithResult, result: ActionEndedResult) {
    val data = FeatureUsageData().addData("result", result.desc)

    FUCounterUsageLogger.getInstance().logEvent(GROUP_ID, action.eventId, data)
  }
}
