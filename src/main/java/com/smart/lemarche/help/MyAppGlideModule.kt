/*
 * Registers the app's Glide module through @GlideModule, with no custom configuration.
 */
package com.smart.lemarche.help

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class MyAppGlideModule : AppGlideModule()
