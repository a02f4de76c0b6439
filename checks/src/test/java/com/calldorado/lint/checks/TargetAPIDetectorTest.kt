/*
 * Runs the target API check over a build.gradle whose defaultConfig and free flavor each set
 * targetSdkVersion. 33 gives a warning with a fix replacing it by 31, while 31 and 30 pass.
 */
package com.calldorado.lint.checks

import com.android.tools.lint.checks.infrastructure.TestFiles.gradle
import com.android.tools.lint.checks.infrastructure.TestLintTask.lint
import org.junit.Test

class TargetAPIDetectorTest {

	private fun run(defaultTarget: String, flavorTarget: String = defaultTarget) = lint().allowMissingSdk()
		.issues(TargetAPIDetector.ISSUE).files(
			gradle(
				"""
				android {
				    defaultConfig {
				        targetSdkVersion $defaultTarget
				    }
				    productFlavors {
				        free {
				            targetSdkVersion $flavorTarget
				        }
				    }
				}
				"""
			).indented()
		).run()

	@Test
	fun targetAbove31WarnsWithFixTo31() {
		run("33", "31").expect(
			"""
			build.gradle:3: Warning: Your target API is not yet fully compatible with CDO SDK, result may be unstable, please target 31 to avoid compatibility issues [TargetAPIDetector]
			        targetSdkVersion 33
			        ~~~~~~~~~~~~~~~~~~~
			0 errors, 1 warning
			"""
		).expectFixDiffs(
			"""
			Fix for build.gradle line 3: Replace with targetSdkVersion 31:
			@@ -3 +3 @@
			-        targetSdkVersion 33
			+        targetSdkVersion 31
			"""
		)
	}

	@Test
	fun equalOrLowerTargetPasses() {
		run("31", "30").expectClean()
	}

	@Test
	fun nonNumericTargetGivesNoReport() {
		// A non-numeric expression gives no report.
		run("rootProject.ext.targetSdk").expectClean()
	}
}
