/*
 * Callbacks for a finished or failed request, each identified by the sequence number passed first.
 */
package com.fz.ilucky.utils;

import java.util.Map;

public interface INotifRequestChanged
{
    /**
     * 当Request回来时调用该函数
     */
    public int onRequestFinish(int sequeue, Map<String,Object> resp, String retMessage, Map<String,String> param);

    public int onRequestError(int sequeue, String retMessage);
}
