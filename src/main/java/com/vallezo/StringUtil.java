package com.vallezo;

import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtil {
    public static String punctuation = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";

    public static String computeMD5(File file) throws IOException, NoSuchAlgorithmException {
        if (!file.exists()) {
            throw new FileNotFoundException();
        }

        if (!file.isFile()) {
            throw new IllegalArgumentException();
        }

        byte[] buffer = getDigestBuffer(file);

        MessageDigest digest = MessageDigest.getInstance("MD5");

        digest.update(buffer);
        byte[] md5 = digest.digest();
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' };
        char str[] = new char[md5.length * 2];
        int k = 0;
        for (int i = 0; i < md5.length; i++) {
            byte byte0 = md5[i];
            str[k++] = hexDigits[byte0 >> 4 & 0xf];
            str[k++] = hexDigits[byte0 & 0xf];
        }
        return String.valueOf(str);
    }

    public static String firstNotEmpty(String ...values) {
        if (values == null || values.length == 0) {
            return "";
        }

        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }

        return "";
    }

    public static byte[] getDigestBuffer(File file) throws IOException {
        RandomAccessFile raf = null;
        try {
            /**
             * The digest buffer holds three pieces of data
             * of the given data length.
             */
            final int dataLength = 512;
            final int halfDataLength = 256;
            final int digestLength = dataLength * 3;
            byte[] buffer;
            raf = new RandomAccessFile(file, "r");
            long length = raf.length();
            if (length <= digestLength) {
                // When the file is short, all contents will fill the digest buffer.
                buffer = new byte[(int) length];
                raf.read(buffer);
            } else {
                // The buffer is filled with three parts of content: start, middle and end.
                buffer = new byte[digestLength];
                raf.seek(0);
                raf.read(buffer, 0, dataLength);
                raf.seek(length / 2 - halfDataLength);
                raf.read(buffer, dataLength, dataLength);
                raf.seek(length - dataLength);
                raf.read(buffer, dataLength * 2, dataLength);
            }
            return buffer;
        } finally {
            if (raf != null) {
                raf.close();
            }
        }
    }

    public static String getSortString(String ...values) {
        if (values == null || values.length == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                if (builder.length() > 0) {
                    builder.append(" ");
                }
                builder.append(trimLeftPunctuation(value).toUpperCase());
            }
        }

        return builder.toString();
    }

    public static String joinString(String delimiter, String ... values) {
        if (values == null || values.length == 0) {
            return "";
        }

        String result = TextUtils.isEmpty(values[0]) ? "" : values[0];
        for (int i = 1; i < values.length; i++) {
            if (TextUtils.isEmpty(result)) {
                result += TextUtils.isEmpty(values[i]) ? "" : values[i];
            } else {
                result += TextUtils.isEmpty(values[i]) ? "" : delimiter + values[i];
            }
        }
        return result;
    }

    public static String trim(String value) {
        if (!TextUtils.isEmpty(value)) {
            return value
                    .trim()
                    .replace("\0", "")
                    .replace("\\u0000", "")
                    .replaceAll("\\u0000", "")
                    .replaceAll("\\\\u0000", "")
                    ;
        }
        return value;
    }

    public static String trimLeftPunctuation(String value) {
        value = trim(value);
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        int index = 0;
        for (int i = 0; i < value.length(); i++) {
            if (punctuation.contains(String.valueOf(value.charAt(i)))) {
                index = i + 1;
            } else {
                break;
            }
        }

        if (index > value.length() - 1) {
            return "";
        }

        return value.substring(index, value.length());
    }
}
