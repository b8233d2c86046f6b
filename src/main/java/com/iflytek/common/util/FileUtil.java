/*
 * Copies a file byte for byte through buffered streams and returns true on success, or false after
 * printing any IOException; an existing destination is overwritten.
 */
package com.iflytek.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtil 
{
    public final static boolean copyFile(File src, File dst)
    {
        FileInputStream in = null;
        FileOutputStream out = null;
        try 
        {
            in = new FileInputStream(src);
            BufferedInputStream inBuf = new BufferedInputStream(in);
            out = new FileOutputStream(dst);
            BufferedOutputStream outBuf = new BufferedOutputStream(out);
            // Copies in 5 KB chunks; the loop ends when read returns -1 at end of file.
            byte[] buffer = new byte[5*1024];
            int len = 0;
            while ((len = inBuf.read(buffer)) != -1)
            {
                outBuf.write(buffer, 0, len);
            }
            // Flushes the buffer before closing so its last chunk reaches the file.
            outBuf.flush();
            inBuf.close();
            outBuf.close();
            out.close();
            in.close();
            return true;
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            // Closes the raw streams again for the exception path; closing an already closed
            // stream has no effect.
            FileUtils2.closeQuietly(out);
            FileUtils2.closeQuietly(in);
        }
    }
}
