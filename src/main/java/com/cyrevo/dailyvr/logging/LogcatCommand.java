/*
 * Holds a logcat argument array, built by LogcatCommandBuilder and ready for Runtime.exec. The
 * builder collects options, build() turns them into arguments in a fixed order, and the private
 * constructor copies them into the array that getCommand returns.
 */
package com.cyrevo.dailyvr.logging;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LogcatCommand {
    String command[] = null;

    private LogcatCommand(List<String> cmdList) {
        // Sizing the array to the list lets toArray fill this array instead of allocating another.
        command = new String[cmdList.size()];
        command = cmdList.toArray(command);
    }

    public String[] getCommand() {
        return command;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        for (int i=0; i<command.length; i++) {
            // Puts a space after every argument, including the last, so the text is for logging
            // and not for re-parsing.
            sb.append(command[i] + " ");
        }

        return sb.toString();
    }

    public enum LogFormat {
        BRIEF,
        PROCESS,
        TAG,
        RAW,
        TIME,
        THREADTIME,
        LONG
    }

    public static class LogcatCommandBuilder {
        private File mOutputFile;
        private boolean mIsDump = false;
        private LogFormat mOutputFormat;

        public LogcatCommandBuilder() {

        }

        public LogcatCommandBuilder setFormat(LogFormat format) {
            mOutputFormat = format;
            return this;
        }

        /**
         * Deletes any existing file at this path right away, while the builder is being
         * configured, so each new command starts from no output file.
         */
        public LogcatCommandBuilder setOutputFile(String filePath) {
            mOutputFile = new File(filePath);
            if (mOutputFile.exists()) {
                mOutputFile.delete();
            }

            return this;
        }

        public LogcatCommandBuilder setDump(boolean on) {
            mIsDump = on;
            return this;
        }

        /**
         * The order is logcat, -d, -f path, -v format, each part added only when it is set.
         * Example: dump on, a file path and TIME give "logcat -d -f <path> -v time", since the
         * enum name is lowercased with Locale.ROOT.
         */
        public LogcatCommand build() {

            List<String> commandList = new ArrayList<String>();
            commandList.add("logcat");

            // specify -d for dump
            if (mIsDump) {
                commandList.add( "-d");
            }

            // specify output file; otherwise output is stdout
            if (mOutputFile != null) {
                commandList.add( "-f");
                commandList.add( mOutputFile.getAbsolutePath());
            }

            if (mOutputFormat != null) {
                commandList.add( "-v");
                commandList.add(mOutputFormat.toString().toLowerCase(Locale.ROOT));
            }

            return new LogcatCommand(commandList);
        }
    }

}
