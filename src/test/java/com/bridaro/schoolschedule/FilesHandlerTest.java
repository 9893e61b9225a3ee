package com.bridaro.schoolschedule;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The day file's rules: lines sorted by lesson number, whatever order they are saved in. */
public class FilesHandlerTest extends AppTest {

    @Test
    public void linesSortByLessonNumber() {
        StringBuilder day = new StringBuilder();
        for (int number = 11; number >= 1; number--) {
            day.append('\n').append(number).append("-!-Lesson ").append(number).append("-!-1");
        }
        files.saveFile(day.toString(), "monday");
        String[] lines = files.readFile("monday").split("\n");
        assertEquals(11, lines.length);
        for (int i = 0; i < lines.length; i++) {
            assertEquals((i + 1) + "-!-Lesson " + (i + 1) + "-!-1", lines[i]);
        }
    }
}
