/*
 * Holds one dictionary row: its id, content text, file name and bookmark flag.
 */
package com.weldaro.data;

import java.io.Serializable;

public class DicData implements Serializable, Cloneable {
	
		public long _id;
	    public String content; //내용
	    public String filename;//파일이름
	    public int isBook; // 북마크 유무

}
