/*
 * Reads a raw resource as text and splits each line on commas into an array of fields. There is no
 * quote or escape handling, so a comma inside a field starts a new field.
 */
package jp.co.weltalin.android.common.agreement;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PermissionCsvReader {

    public ArrayList<String[]> readCsv(Context context, int resId) throws IOException {

        ArrayList<String[]> csvList = new ArrayList<String[]>();

        BufferedReader br;
        // No charset is passed, so the text is decoded with the platform default charset.
        br = new BufferedReader(new InputStreamReader(context.getResources()
                .openRawResource(resId)));

        String line;
        List<String> stringList = new ArrayList<String>();
        while ((line = br.readLine()) != null) {
            stringList.add(line);
        }
        br.close();

        for (String string : stringList) {
            // String.split drops trailing empty fields: "a,b," gives two fields, and an empty line
            // gives one empty field.
            csvList.add(string.split(","));
        }

        return csvList;
    }
}
