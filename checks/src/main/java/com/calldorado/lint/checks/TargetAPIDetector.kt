/*
 * Warns when a Gradle targetSdkVersion assignment is higher than CDO_TARGET_API and offers a quick
 * fix that rewrites the statement to that level. Lint calls checkDslPropertyAssignment for each
 * DSL assignment, the value is compared as an integer, and reportIncompatibility builds the
 * warning and its fix.
 */
package com.calldorado.lint.checks

import com.android.tools.lint.detector.api.Category
import com.android.tools.lint.detector.api.Detector
import com.android.tools.lint.detector.api.GradleContext
import com.android.tools.lint.detector.api.Implementation
import com.android.tools.lint.detector.api.Issue
import com.android.tools.lint.detector.api.Scope
import com.android.tools.lint.detector.api.Severity

@Suppress("UnstableApiUsage")
class TargetAPIDetector: Detector(), Detector.GradleScanner {

	override fun checkDslPropertyAssignment(
		context: GradleContext,
		property: String,
		value: String,
		parent: String,
		parentParent: String?,
		propertyCookie: Any,
		valueCookie: Any,
		statementCookie: Any
	) {
		super.checkDslPropertyAssignment(
			context,
			property,
			value,
			parent,
			parentParent,
			propertyCookie,
			valueCookie,
			statementCookie
		)

		if (property == "targetSdkVersion") {
			try {
				// With CDO_TARGET_API "31", a value of 33 is reported but 31 or 30 is not; a value
				// that is not a plain integer, such as a variable name, throws and is only
				// printed, so it goes unreported.
				if (CDO_TARGET_API.toInt() < value.toInt()) {
					reportIncompatibility(context, statementCookie)
				}
			} catch (e : NumberFormatException) {
				println(e)
			}
		}
	}

	private fun reportIncompatibility(
		context: GradleContext,
		cookie: Any
	) {
		// The fix replaces the whole statement range, not just the number.
		context.report(
			ISSUE, cookie, context.getLocation(cookie), message,
			fix().replace().range(context.getLocation(cookie)).with("targetSdkVersion $CDO_TARGET_API")
				.reformat(true).build()
		)
	}

	companion object {
		const val message = "Your target API is not yet fully compatible with CDO SDK, result may be unstable, please target $CDO_TARGET_API to avoid compatibility issues"

		val ISSUE: Issue = Issue.create(
			TargetAPIDetector::class.java.simpleName,
			"Possible incompatible target API level",
			message, Category.CORRECTNESS, 10, Severity.WARNING,
			Implementation(
				TargetAPIDetector::class.java,
				Scope.GRADLE_SCOPE
			)
		)
	}
}
