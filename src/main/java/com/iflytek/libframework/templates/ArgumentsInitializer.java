/*
 * Receives a Bundle of arguments to set up the implementing object.
 */
package com.iflytek.libframework.templates;

import android.os.Bundle;

public interface ArgumentsInitializer {

    /**
     * 用参数Bundle初始化
     */
    public void initArguments(Bundle arguments);

}
