/*
 * Registers the two Gradle checks with lint: issues names them, api marks the lint API they were
 * built against, and minApi 8 is the oldest lint API the registry accepts running under.
 */
package com.calldorado.lint.checks

import com.android.tools.lint.client.api.IssueRegistry
import com.android.tools.lint.client.api.Vendor
import com.android.tools.lint.detector.api.CURRENT_API
import com.android.tools.lint.detector.api.Issue

/**
 * Lists the checks for lint, which finds this class through
 * META-INF/services/com.android.tools.lint.client.api.IssueRegistry.
 */
class CdoIssueRegistry : IssueRegistry() {
	override val issues: List<Issue> = listOf(TargetAPIDetector.ISSUE, LibrariesVersionDetector.ISSUE)
	override val api: Int = CURRENT_API
	override val minApi: Int = 8
	override val vendor: Vendor = Vendor(vendorName = "CDO SDK lint checks", identifier = "com.calldorado.lint.checks")
}
