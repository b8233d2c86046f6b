package com.iflytek.libframework;

import com.iflytek.libframework.memleak.LifeCircleLogActivity;

/**
 * 模板的flash
 */
public class SplashTemplateActivity extends LifeCircleLogActivity{
}
