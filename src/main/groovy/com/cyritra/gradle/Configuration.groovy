/*
 * Holds the settings of one named localization entry: the spreadsheet address, the strings.xml
 * path, and which output row and column to read.
 */
package com.cyritra.gradle

class Configuration {

    /**
     * Title of the localization task.
     */
    String taskTitle = 'Localization Task'

    /**
     * The url of the google spreadsheet
     */
    String googleSpreadsheetUrl = ''

    String stringsXmlFilePath = 'src/main/res/values/strings.xml'

    /**
     * Respective File object.
     */
    File stringsXmlFile

    /**
     * Row of the spreadsheet output to start reading from.
     */
    int startingRowNumber = 0

    /**
     * The column in the output that you want to get translation from.
     */
    int translationColumnNumber = 1

    final String name

    /**
     * Gradle's container creates each entry through this one-argument constructor, and the name
     * also becomes the generated task's name.
     */
    public Configuration(String name) {
        this.name = name
    }
}
