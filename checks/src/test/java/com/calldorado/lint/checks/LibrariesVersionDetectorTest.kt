/*
 * Runs the dependency-version check over generated build.gradle files, one implementation line per
 * argument, against the pinned 11.4.4. Newer or interpolated versions give an error with a fix to
 * 11.4.4, while equal, older and versionless ones pass.
 */
package com.calldorado.lint.checks

import com.android.tools.lint.checks.infrastructure.TestFiles.gradle
import com.android.tools.lint.checks.infrastructure.TestLintTask.lint
import org.junit.Test

class LibrariesVersionDetectorTest {

	private fun run(vararg dependencies: String) = lint().allowMissingSdk()
		.issues(LibrariesVersionDetector.ISSUE).files(
			gradle(
				"def v = '11.5.0'\ndependencies {\n" +
					dependencies.joinToString("") { "    implementation $it\n" } + "}\n"
			)
		).run()

	@Test
	fun newerPinnedDependencyIsFatalWithFix() {
		run("'com.applovin:applovin-sdk:11.5.0'").expect(
			"""
			build.gradle:3: Error: The library version you are using may not be fully compatible with CDO SDK, results may be unstable, please use version: 11.4.4 [LibrariesVersionDetector]
			    implementation 'com.applovin:applovin-sdk:11.5.0'
			    ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
			1 error
			"""
		).expectFixDiffs(
			"""
			Fix for build.gradle line 3: Replace with 11.4.4:
			@@ -3 +3 @@
			-    implementation 'com.applovin:applovin-sdk:11.5.0'
			+    implementation 'com.applovin:applovin-sdk:11.4.4'
			"""
		)
	}

	@Test
	fun interpolatedVersionGetsOwnMessageAndFix() {
		// The escaped dollar leaves a Gradle interpolation of v in the file. That case gets its
		// own message and a fix to the literal version.
		run("\"com.applovin:applovin-sdk:\$v\"").expect(
			"""
			build.gradle:3: Error: Please use the version number directly instead of interpolated strings [LibrariesVersionDetector]
			    implementation "com.applovin:applovin-sdk:＄v"
			    ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
			1 error
			"""
		).expectFixDiffs(
			"""
			Fix for build.gradle line 3: Replace with 11.4.4:
			@@ -3 +3 @@
			-    implementation "com.applovin:applovin-sdk:＄v"
			+    implementation "com.applovin:applovin-sdk:11.4.4"
			"""
		)
	}

	@Test
	fun pinnedOrOlderVersionPasses() {
		run("'com.applovin:applovin-sdk:11.4.4'", "'com.applovin:applovin-sdk:11.3.0'").expectClean()
	}

	@Test
	fun namedArgumentFormIsReported() {
		// The map form with group, name and version is reported too.
		run("group: 'com.applovin', name: 'applovin-sdk', version: '11.5.0'").expectErrorCount(1)
	}

	@Test
	fun unparseableCoordinateIsSkipped() {
		run("'com.applovin:applovin-sdk'").expectClean()
	}
}
