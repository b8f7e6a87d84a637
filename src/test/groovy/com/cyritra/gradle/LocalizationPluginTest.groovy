/*
 * Applies the plugin by its id to a test project and checks that adding an entry to the
 * localizations container creates a LocalizationTask named after that entry.
 */
package com.cyritra.gradle

import org.gradle.api.Project
import org.gradle.testfixtures.ProjectBuilder
import org.junit.Test

import static org.junit.Assert.assertEquals
import static org.junit.Assert.assertSame
import static org.junit.Assert.assertTrue

class LocalizationPluginTest {

    @Test
    void entryAddedAfterApplyingGetsATaskOfItsName() {
        Project project = ProjectBuilder.builder().build()
        project.apply plugin: 'com.cyritra.localization'

        project.localizations {
            english {
                googleSpreadsheetUrl = 'http://localhost/spreadsheets/d/sheet'
            }
        }

        def task = project.tasks.getByName('english')
        assertTrue(task instanceof LocalizationTask)
        assertEquals('localization plugin', task.group)
        // assertSame requires the task to hold the container's own entry object, not a copy made
        // when the task was created.
        assertSame(project.localizations.getByName('english'), task.configuration)
        assertEquals('http://localhost/spreadsheets/d/sheet', task.configuration.googleSpreadsheetUrl)
    }
}
