package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 본인인증 요청/결과 파라미터
 */
public class Cert implements Serializable, Cloneable{

	@Expose
	@SerializedName("result")
	public String result;
		//본인인증 결과 값
		//( 성공 – Y, 실패 – N )'

	// common
	@Expose
	@SerializedName("name")
	public String name;
		//이름.
		//Euc-KR에서 표현 가능한
		//글자(완성형 한글 및 한자)을 반환합니다. 예) 홍길동 ( KS X 1001 표준 내)

	@Expose
	@SerializedName("birthday")
	public String birthday;
		//생년월일.
		//예) 19630130

	@Expose
	@SerializedName("sex")
	public String sex;
		//성별구분자
		//(남자 - 0, 여자 - 1 )

	@Expose
	@SerializedName("nation")
	public String nation;
		//국내외구분자.
		//KMI 규격 변환전 국적정보
		//(내국인 – 0, 외국인 – 1)'

	@Expose
	@SerializedName("ci")
	public String ci;
		//연계정보(CI)

	@Expose
	@SerializedName("di")
	public String di;
		//중복가입 확인정보(DI)

	@Expose
	@SerializedName("cert_num")
	public String cert_num;
		//lv1 : 성공 시
		//인증기관 코드+계정명+년월일시분초lv1 형식임
		//lv2 : 성공 시
		//“L” + lv2 서비스기준 인증고유번호

	@Expose
	@SerializedName("date")
	public String date;
        //yyyymmddhhmmss
		//검증 신청시간

	@Expose
	@SerializedName("cert_met")
	public String cert_met;
        //02 - 휴대폰 인증
        //03 - 본인 명의 휴대폰 인증

	@Expose
	@SerializedName("tel_com_cd")
	public String tel_com_cd;
		//KT, SKT, LGU+, KTMVNO(KTM), SKTMVNO, LGUMVNO 등

	@Expose
	@SerializedName("tel_no")
	public String tel_no;
        // 휴대폰번호

	@Expose
	@SerializedName("org_type")
	public String org_type;
		//실명확인 대행기관
		// CP02.CP0200 – KMC20 : 코스콤
		// CP01.CP0100 – KMC10 : KMC

	@Expose
	@SerializedName("ip")
	public String ip;

	@Expose
	@SerializedName("plus_info")
	public String plus_info;
		//유저 추가 정보

	@Expose
	@SerializedName("enc_msg")
	public String enc_msg;
		//암호화된 메시지
	
	@Expose
	@SerializedName("m_birthDay")
	public String m_birthDay;
	
	@Expose
	@SerializedName("m_gender")
	public String m_gender;
	
	@Expose
	@SerializedName("m_name")
	public String m_name;

	@Override
	public Cert clone() throws CloneNotSupportedException {
		// This is a shallow copy. Every field is a String, so the clone shares the same values
		// without needing further copying.
		return (Cert) super.clone();
	}

	/**
	 * 검증이 완료되었는지 여부 조회
	 */
	public boolean isCert(){
		// Null counts as not certified. The check ignores case, so "y" and "Y" both pass. "N", an
		// empty string or any other value fails.
		return result != null && "Y".equals(result.toUpperCase());
	}
}
