package co.elnera.alio;

/*
 *  서버 연결 URL
 */

public class NewAlida_Url {
public static final String DOMAIN = "https://smsgateway.example";
	
	// 주소록 등록 URL
	public static final String ADRESSBOOK = DOMAIN + "/App/ContactRegist";
	
	// 로그인 연결 URL
	public static final String USERLOGIN = DOMAIN + "/App/Login";
	
	// 유저 정보 가져오기 URL
	public static final String USERGETINFOR = DOMAIN + "/App/Info";
	
	// 유저 정보 이미지 업로드 URL
	public static final String USERUPIMAGE = DOMAIN + "/App/UploadMemberImage";
	
	// 유저 정보 이미지 다운로드 URL
	public static final String USERGETIMAGE = DOMAIN + "/App/GetMemberImage";
	
	//  기기 등록 URL
	public static final String DEVICEREGISTER = DOMAIN + "/App/Regist";
	
	// 기기 상태 정보 URL
	public static final String DEVICESTATE = DOMAIN + "/App/Online";
	
	// 기기 설정 수정 URL
	public static final String DEVICESETTING = DOMAIN + "/App/SetConfig";
	
	// 기기 설정 정보 가져오기 URL
	public static final String DEVICESETTINGGET = DOMAIN + "/App/GetConfig";
	
	//  기기 확인 URL
	public static final String DEVICECONFIRM = DOMAIN + "/App/Certify";
	
	// 메세지 리스트 가져오기 URL
	public static final String MSGLISTGET = DOMAIN + "/App/MsgSend";
	
	// 새로운 메세지 송신 확인 URL
	public static final String MSGRECIVE = DOMAIN + "/App/MsgReceive";
	
	// 메세지 송신 결과 리스트 가져오기 URL
	public static final String MSGRESULT = DOMAIN + "/App/MsgResult2";
	
	// 푸시 정보 가져오기 URL
	public static final String PUSHGET = DOMAIN + "/App/getPush";
	
	/*
	 *  유니코드 디코드
	 */
	
	public static String decode(String unicode) throws Exception{
		StringBuffer str = new StringBuffer();
		int i = unicode.indexOf("\\u");
		
		while( i > -1){
			  char ch = (char)Integer.parseInt(unicode.substring(i+2, i+6), 16);
			  str.append(unicode.substring(0, i));
			  str.append(String.valueOf(ch));
			  unicode = unicode.substring(i+6);
			  i = unicode.indexOf("\\u");
	    }
	    
		str.append(unicode);
	    return str.toString();
	}
}
