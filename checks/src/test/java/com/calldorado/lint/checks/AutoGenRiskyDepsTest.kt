/*
 * Checks that each getDependencyMap call returns a fresh twelve-entry map, so clearing one result
 * leaves the next call's map whole.
 */
package com.calldorado.lint.checks

import org.junit.Assert.assertEquals
import org.junit.Test

class AutoGenRiskyDepsTest {

	@Test
	fun dependencyMapIsFreshOnEachCall() {
		val changed = AutoGenRiskyDeps.getDependencyMap()
		val original = HashMap(changed)
		changed.clear()
		assertEquals(12, original.size)
		assertEquals(original, AutoGenRiskyDeps.getDependencyMap())
	}
}
