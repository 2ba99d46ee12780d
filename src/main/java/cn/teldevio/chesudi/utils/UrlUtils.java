/*
 * Appends an ACCESS_TOKEN parameter to a URL. It logs and returns null when either input is empty
 * or the text "null".
 */
package cn.teldevio.chesudi.utils;

import cn.teldevio.project.utils.StringUtils;

import com.lidroid.xutils.util.LogUtils;

public class UrlUtils {

    
    /**
     * 将一个URL地址加上token参数
     * @param url
     * @param token
     * @return
     */
    public static String getNewUrl(String url,String token){
        String newUrl = null;
        if(StringUtils.isEmpty(url) || "null".equals(url)){
            LogUtils.i("url  is  null");
        }else{
            if(StringUtils.isEmpty(token) || "null".equals(token)){
                LogUtils.i("token  is  null");
            }else{
                // Joins with "&", so the URL should already carry a query string: "a?x=1" with "t"
                // gives "a?x=1&ACCESS_TOKEN=t".
                newUrl = url+"&ACCESS_TOKEN="+token;
            }
        }
        
        
        
        return newUrl;
        
    }
    
}
