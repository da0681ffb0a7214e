/*
 * Subclasses the picture-selector LocalMedia type without adding any fields or behavior.
 */
package com.obnoria.module.bean

import com.luck.picture.lib.entity.LocalMedia

class MediaBean :LocalMedia(){

}
