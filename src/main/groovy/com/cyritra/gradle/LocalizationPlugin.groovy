/*
 * Adds a localizations container to the project and turns each entry in it into a
 * LocalizationTask.
 */
package com.cyritra.gradle

import org.gradle.api.Plugin
import org.gradle.api.Project

class LocalizationPlugin implements Plugin<Project> {

    @Override
    void apply(Project project) {
        def localizations = project.container(Configuration)

        // The all callback runs for existing and later-added entries, so entries declared in the
        // build script still get tasks.
        localizations.all { config ->
            project.tasks.create("${config.name}", LocalizationTask) {
                configuration = config
            }
        }

        project.extensions.localizations = localizations
    }
}
