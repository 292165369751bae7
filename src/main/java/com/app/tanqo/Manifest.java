/*
 * Gathers permission name strings as constants under Manifest.permission for use in code.
 */
package com.app.tanqo;

final public class Manifest {
    final public static class permission {
        public static final String BAIDU_LOCATION_SERVICE = 
                "android.permission.BAIDU_LOCATION_SERVICE";
        public static final String WRITE_MEDIA_STORAGE =
                "android.permission.WRITE_MEDIA_STORAGE";   
        
    }
      
}
