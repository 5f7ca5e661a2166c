/*
 * Only one constant, EXECUTE, so a when over this type has a single case.
 */
package com.jalberix.wialon.presentation.reports

/**
 * What to do with a report once its edited settings have been saved.
 */
enum class SaveEditedReportActionType {
    EXECUTE
}
