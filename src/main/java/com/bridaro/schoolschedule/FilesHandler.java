/*
 * Stores each day's lessons as a text file in app-private storage, named after the day with a .txt
 * suffix. Every save first passes the text through sortFile, which trims it and orders the lines
 * by lesson number, so callers may build text with a leading newline and in any order. Read and
 * write failures are caught and printed, and a failed read returns an empty string.
 */
package com.bridaro.schoolschedule;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FilesHandler {

    private Context context;

    public FilesHandler(Context context) {
        this.context = context;
    }

    //сохранение строки в файл
    public void saveFile(String text, String fileName) {

        // Sorting here means every saved file is trimmed and ordered, whichever screen wrote it.
        text = sortFile(text);

        FileOutputStream fos;

        try {
            // MODE_PRIVATE replaces any previous content of the file.
            fos = context.openFileOutput(fileName + ".txt", Context.MODE_PRIVATE);
            fos.write(text.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //читает файл по имени
    public String readFile(String fileName) {

        String text = "";

        FileInputStream fis;

        try {
            fis = context.openFileInput(fileName + ".txt");
            // The buffer is sized by available() and filled in a single read call.
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            // Decoded with the platform default charset, the same one getBytes uses when saving.
            text = new String(buffer);
        } catch (Exception e) {
            // A missing file, as for a day never saved, lands here and leaves text empty.
            e.printStackTrace();
        }

        return text;
    }

    //сортировка строк файла
    private String sortFile(String text) {

        // Drops the leading newline that callers prepend, and any trailing whitespace on the last
        // line.
        text = text.trim();

        // Empty text gives one empty element, so an empty file is written.
        String[] items = text.split("\n");

        List<String> strings = new ArrayList<>(Arrays.asList(items));
        // Lines start with the lesson number, so a longer number is a larger one: 10 sorts after 9.
        Collections.sort(strings, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // When the numbers have the same length, the tie falls back to string order, so
                // "2-!-..." sorts before "3-!-...".
                int byLength = a.indexOf("-!-") - b.indexOf("-!-");
                return byLength != 0 ? byLength : a.compareTo(b);
            }
        });

        String sorted = "";
        String separator = "\n";

        for (String str : strings) {
            sorted += str + separator;
        }

        // Removes the separator appended after the last line.
        sorted = sorted.trim();

        return sorted;
    }

}
