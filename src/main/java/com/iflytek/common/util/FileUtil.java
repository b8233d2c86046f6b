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
        try 
        {
            FileInputStream in = new FileInputStream(src);
            BufferedInputStream inBuf = new BufferedInputStream(in);
            FileOutputStream out = new FileOutputStream(dst);
            BufferedOutputStream outBuf = new BufferedOutputStream(out);
            byte[] buffer = new byte[5*1024];
            int len = 0;
            while ((len = inBuf.read(buffer)) != -1)
            {
                outBuf.write(buffer, 0, len);
            }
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
    }
}
