/*
 * Runs the German localization entry against a local HTTP server that serves a fixed CSV sheet,
 * then checks the strings.xml it writes. Each test starts a fresh server and project, then calls
 * runEntry, which configures the entry, executes the task's actions and returns the output file. A
 * second case requests an unregistered sheet id and checks that the task fails without overwriting
 * an existing file.
 */
package com.cyritra.gradle

import com.sun.net.httpserver.HttpServer
import org.gradle.api.Project
import org.gradle.testfixtures.ProjectBuilder
import org.junit.After
import org.junit.Before
import org.junit.Test

import static org.junit.Assert.assertEquals
import static org.junit.Assert.fail

class LocalizationTaskTest {

    /**
     * Row cases: the header row and the empty-key row become no string, though the empty-key row
     * becomes an XML comment. 'short' has no German column and produces no output. 'farewell' has
     * a quoted German cell containing a comma and a line break.
     */
    private static final String SHEET = 'Key,English,German\n' +
            ',Main -- screen,\n' +
            'greeting,"Say ""hello""","Sag ""hallo"" & <winke>"\n' +
            'short,only English\n' +
            'welcome,It\'s nice,Geht\'s gut?\n' +
            'farewell,"Bye","Tschüss,\nbis bald"\n'

    private HttpServer server
    private Project project

    @Before
    void startSheetServer() {
        // Port 0 lets the system choose a free port; runEntry reads it back from
        // server.address.port to build the URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.loopbackAddress, 0), 0)
        // Only the id 'sheet' has an export context, so a request for any other id never receives
        // this body.
        server.createContext('/spreadsheets/d/sheet/export') { exchange ->
            byte[] body = SHEET.getBytes('UTF-8')
            exchange.sendResponseHeaders(200, body.length)
            exchange.responseBody.withStream { it.write(body) }
        }
        server.start()
        project = ProjectBuilder.builder().build()
        project.apply plugin: 'com.cyritra.localization'
        // Creates the res directory so the task has a place to write res/strings.xml.
        new File(project.projectDir, 'res').mkdirs()
    }

    @After
    void stopSheetServer() {
        server.stop(0)
    }

    private File runEntry(String sheetId) {
        project.localizations {
            german {
                googleSpreadsheetUrl = "http://localhost:${server.address.port}/spreadsheets/d/${sheetId}"
                stringsXmlFilePath = 'res/strings.xml'
                startingRowNumber = 1
                translationColumnNumber = 2
            }
        }
        def task = project.tasks.getByName('german')
        // Runs each action directly with the task, skipping Gradle's task graph. Any exception
        // reaches the test.
        task.actions.each { it.execute(task) }
        new File(project.projectDir, 'res/strings.xml')
    }

    @Test
    void sheetBecomesStringsXmlAtTheProjectPath() {
        def xml = runEntry('sheet')
        // The expected escaping shows several rules. Double quotes and apostrophes get a
        // backslash, & becomes &amp; and < becomes &lt; while > is left as is. A line break
        // becomes a literal \n, and "--" inside the comment becomes "- -".
        assertEquals('<?xml version="1.0" encoding="utf-8"?>\n' +
                '<resources>\n' +
                '<!-- Main - - screen -->\n' +
                '\t<string name="greeting">Sag \\"hallo\\" &amp; &lt;winke></string>\n' +
                '\t<string name="welcome">Geht\\\'s gut?</string>\n' +
                '\t<string name="farewell">Tschüss,\\nbis bald</string>\n' +
                '</resources>', xml.getText('UTF-8'))
    }

    @Test
    void missingSheetFailsTheTaskAndLeavesExistingStringsXmlUntouched() {
        def xml = new File(project.projectDir, 'res/strings.xml')
        // Gives strings.xml known content so the final assertion can show that the failed run left
        // the file unchanged.
        xml.text = 'old'
        try {
            runEntry('missing')
            fail('expected the task to fail for a missing sheet')
        } catch (RuntimeException e) {
            assert e.message.startsWith('Import translation failed')
        }
        assertEquals('old', xml.text)
    }
}
