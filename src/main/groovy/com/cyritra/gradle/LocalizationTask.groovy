/*
 * Runs localization for one configuration by resolving its strings.xml path and handing the
 * settings to LocalizationEngine.
 */
package com.cyritra.gradle

import org.gradle.api.DefaultTask
import org.gradle.api.tasks.TaskAction

public class LocalizationTask extends DefaultTask {

    Configuration configuration

    LocalizationTask() {
        group = 'localization plugin'
        description = ' Generates Android string resource XML file '
    }

    @TaskAction
    def parseFile() {

        // project.file resolves a relative path against this project's directory, and it is set
        // before the engine reads the configuration.
        configuration.stringsXmlFile = project.file(configuration.stringsXmlFilePath)

        new LocalizationEngine(configuration).parseSpreadsheet()
    }
}
