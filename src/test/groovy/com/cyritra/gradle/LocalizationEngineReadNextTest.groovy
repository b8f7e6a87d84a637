/*
 * Tests LocalizationEngine.readNext, which reads one CSV record from a BufferedReader per call and
 * returns null at end of input. The cases cover a quoted comma, doubled quotes, a cell spanning
 * several lines, a blank line, and the error for a quote that is never closed.
 */
package com.cyritra.gradle

import org.junit.Test

import static org.junit.Assert.assertArrayEquals
import static org.junit.Assert.assertEquals
import static org.junit.Assert.assertNull
import static org.junit.Assert.fail

class LocalizationEngineReadNextTest {

    /**
     * Reads from one reader until readNext returns null, so each row may consume several physical
     * lines without affecting the next.
     */
    private static List<String[]> readAll(String csv) {
        def reader = new BufferedReader(new StringReader(csv))
        def rows = []
        String[] row
        while ((row = LocalizationEngine.readNext(reader)) != null) {
            rows << row
        }
        rows
    }

    @Test
    void quotedCommaAndDoubledQuoteStayInOneCell() {
        // The cell ' "a, b"' is expected to become 'a, b': the space before the opening quote is
        // dropped, and the comma inside the quotes stays in the cell.
        def rows = readAll('key, "a, b","say ""hi"""\n')
        assertArrayEquals(['key', 'a, b', 'say "hi"'] as String[], rows[0])
    }

    @Test
    void multiLineCellIsOneRowAndNextRowFollows() {
        def rows = readAll('key,"line one\nline two"\nnext,value\n')
        assertArrayEquals(['key', 'line one\nline two'] as String[], rows[0])
        assertArrayEquals(['next', 'value'] as String[], rows[1])
        assertEquals(2, rows.size())
    }

    @Test
    void blankLineGivesOneEmptyCellAndEndOfInputGivesNull() {
        def reader = new BufferedReader(new StringReader('\n'))
        assertArrayEquals([''] as String[], LocalizationEngine.readNext(reader))
        assertNull(LocalizationEngine.readNext(reader))
    }

    @Test
    void unclosedQuoteThrows() {
        try {
            // End of input is reached while still inside the quoted cell, so the reader must throw
            // rather than return a partial row.
            readAll('key,"never closed\nstill open\n')
            fail('expected an exception for the unclosed quote')
        } catch (Exception e) {
            assert e.message.startsWith('Unclosed quote')
        }
    }
}
