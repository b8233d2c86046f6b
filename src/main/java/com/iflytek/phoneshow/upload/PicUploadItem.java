package com.iflytek.phoneshow.upload;

import java.io.Serializable;
import java.util.List;

/**
 * A DIY picture show to upload: its name, the work's uuid and the picture files.
 */
public class PicUploadItem implements Serializable {

    /** The show's name. */
    public String rsname;

    /** The uuid of the DIY work. */
    public long uuid;

    /** The picture files, in show order. */
    public List<String> tmpBimgs;
}
