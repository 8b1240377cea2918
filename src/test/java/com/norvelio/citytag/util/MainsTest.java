/*
 * Runs the command-line mains of RssiDis, HttpUtils and BleData with System.out captured, and
 * checks the lines each one prints. The expected time command is rebuilt from the time printed on
 * the first line rather than from the clock, so the check does not depend on when it runs.
 */
package com.norvelio.citytag.util;

import static org.junit.Assert.assertEquals;

import com.norvelio.blecontrol.BleData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/**
 * The command-line mains: what each prints.
 */
public class MainsTest {

    private interface Main {
        void run() throws Exception;
    }

    private static String[] lines(Main main) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            main.run();
        } finally {
            System.setOut(out);
        }
        // \R splits on \n, \r\n or \r alike, and split drops the trailing empty string that a
        // final line break leaves.
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("\\R");
    }

    @Test
    public void mainsPrintDistancesCodingAndTheTimeCommand() throws Exception {
        assertEquals(Arrays.asList("0.18m", "0.56m", "1.78m", "5.62m", "17.78m", "56.23m"), Arrays.asList(lines(() -> RssiDis.main(new String[0]))));
        assertEquals(Arrays.asList("abc", "abc"), Arrays.asList(lines(() -> HttpUtils.main(new String[0]))));

        // The time as yyyy-MM-dd-HH-mm-ss, then the time command: 0x32, second, minute, hour, day, month, year - 2000.
        String[] printed = lines(() -> BleData.main(new String[0]));
        String[] time = printed[0].split("-");
        StringBuilder command = new StringBuilder("32");
        for (int i = 5; i >= 0; i--) {
            // Goes from seconds back to year, two lowercase hex digits each, with the year less
            // 2000: 30 seconds gives 1e.
            command.append(String.format("%02x", Integer.parseInt(time[i]) - (i == 0 ? 2000 : 0)));
        }
        assertEquals(command.toString(), printed[1]);
    }
}
