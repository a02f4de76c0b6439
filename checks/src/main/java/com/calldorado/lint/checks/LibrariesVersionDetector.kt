/*
 * Reports Gradle dependencies whose group:artifact matches a key in RISKY_DEPENDENCIES and whose
 * version is newer than the allowed one, or whose coordinate contains a "$" interpolation. Lint
 * calls checkDslPropertyAssignment for each DSL assignment. Only assignments under a dependencies
 * block are parsed into a coordinate and checked against every map entry. reportIncompatibility
 * then reports each match with a quick fix that swaps in the allowed version.
 */
package com.calldorado.lint.checks

import com.android.ide.common.gradle.Component
import com.android.ide.common.gradle.Version
import com.android.tools.lint.checks.GradleDetector
import com.android.tools.lint.detector.api.Category
import com.android.tools.lint.detector.api.Detector
import com.android.tools.lint.detector.api.GradleContext
import com.android.tools.lint.detector.api.Implementation
import com.android.tools.lint.detector.api.Issue
import com.android.tools.lint.detector.api.Scope
import com.android.tools.lint.detector.api.Severity


/**
 * Inspects build.gradle files for library versions that may clash with SDK libraries
 */
@Suppress("UnstableApiUsage")
class LibrariesVersionDetector : Detector(), Detector.GradleScanner {

	override fun checkDslPropertyAssignment(
		context: GradleContext, property: String, value: String, parent: String,
		parentParent: String?, propertyCookie: Any, valueCookie: Any, statementCookie: Any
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
		if (parent == "dependencies") {
			// A string literal is tried first and a named dependency second; if neither yields a
			// value, this statement is not checked.
			val dependency =
				GradleContext.getStringLiteralValue(value, valueCookie) ?: GradleDetector.getNamedDependency(value) ?: return
			// Coordinates that cannot be parsed are skipped without a report.
			val gc = Component.tryParse(dependency) ?: return
			val version = gc.version

			RISKY_DEPENDENCIES.forEach {
				// Example: "io.insert-koin:koin-core:3.2.0" matches the koin-core key and 3.2.0 >
				// 3.1.2, so it is reported, while 3.1.2 itself is not; a "$" anywhere reports
				// regardless of version.
				if (dependency.contains(it.key) && (dependency.contains("$") || version > Version.parse(it.value))) {
					reportIncompatibility(
						context, if (dependency.contains("$"))
							interpolatedVersionStringMessage else
							incompatibleVersionMessage + it.value, statementCookie,
						version.toString(), it.value
					)
				}
			}
		}
	}

	private fun reportIncompatibility(
		context: GradleContext,
		message: String,
		cookie: Any,
		currentVersion: String,
		versionToUse: String
	) {
		// The quick fix replaces the current version text inside the statement with the allowed
		// version.
		context.report(
			ISSUE, cookie, context.getLocation(cookie), message,
			fix().replace().text(currentVersion).with(versionToUse).reformat(true).build()
		)
	}

	companion object {
		const val incompatibleVersionMessage = "The library version you are using may not be fully compatible with CDO SDK, " +
				"results may be unstable, please use version: "
		const val interpolatedVersionStringMessage = "Please use the version number directly " +
				"instead of interpolated strings"

		val ISSUE: Issue = Issue.create(
			LibrariesVersionDetector::class.java.simpleName,
			"Possible incompatible target library versions",
			incompatibleVersionMessage, Category.CORRECTNESS, 10, Severity.FATAL,
			Implementation(
				LibrariesVersionDetector::class.java,
				Scope.GRADLE_SCOPE
			)
		)
	}
}
