package com.weldaro.data;

/**
 * Field-only holder for one board post. Counts and dates stay as text; only DOWN_CNT is numeric.
 */
public class BookData {
	public String BRD_NO; // 게시판 ID
	public String WRITER; // 작성자
	public String TITLE; // 제목
	public String CONTENTS; // 내용
	public String IMG_PATH; // 이미지 사진 저장 경로
	public String IMG_NAME; // 이미지 사진 이름
	public String IMG_EXT; // 이미지 확장자
	public String IMG_THUMB_NAME; // 섬네일 저장 이름
	public String TXT_PATH; // 텍스트 파일 불러오는 경로
	public String TXT_ORG_NAME; // 텍스트파일 원본 이름, 유지할 이름
	public String TXT_NAME; // 텍스트 파일명
	public String TXT_EXT; // 텍스트 확장자
	public String VIEWS_CNT; // 조회수
	public String STATUS; // 상태
	public String ADD_DT; // 등록일
	public String ADD_ID; // 등록자 ID
	public String MOD_DT; //수정일
	public String MOD_ID; // 수정자 ID
	public int DOWN_CNT;
	public String USER_NAME;
	public String ImgUrl;
	public String DownUrl;

}
