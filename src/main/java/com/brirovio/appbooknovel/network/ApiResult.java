/*
 * Carries the outcome of one web call back to its caller. error_code starts at ERR_NONE and is
 * replaced by an ERR_ constant on failure. The numbered fields are generic slots that each call
 * fills as it needs: a success string in sResult1, or a parsed data object in mObj1.
 */
package com.brirovio.appbooknovel.network;

public class ApiResult {
	public static final  String NETWORK_DIS = "NetDis";
	
	
	public static final int ERR_NONE = 200;
    public static final int ERR_TIMEOUT= 1500;		//# 통신 실패 // 통신 타임아웃
    public static final int ERR_DISCONNECT_NETWORK = 2000;		//# 통신 실패 // 네트워크 접속을 할 수 없음
    public static final int ERR_DOWNLOAD_FAIL =  3000;
    public static final int ERR_JOSN = 10010;	// JOSN파씽 에러
    
    
    public static final String SUCCESS = "SUCCESS";			//# 통신 성공
    
    public static final String FAIL = "FAIL";			//# 통신 실패
  
    public static final String PARAM_ERROR = "3021";    //# 파라미터에러

    public static final String MEMBER_ERROR = "3022";

    public static final String DB_ERROR = "3023";       //# DB 에러

	
	
	public  int error_code = ERR_NONE;
		
	public boolean bResult1 = false;
	public int nResult1 = 0;
	public int nResult2 = 0;
	public int nResult3 = 0;
	public int nResult4 = 0;
	public int nResult5 = 0;
	public long lResult1 = 0L;
	public String sResult1 = null;
	public String sResult2 = null;
	public String sResult3 = null;
	public String sResult4 = null;
	public String sResult5 = null;
	public String sResult6 = null;
	public String sResult7 = null;
	public String sResult8 = null;
	
	
	
	/**
	 * get_notice stores its NoticeData here, so callers must cast it back.
	 */
	public Object mObj1 = null;
	public Object mObj2 = null;
	public Object mObj3 = null;
	
	public ApiResult()
	{
	}
}
