/*
 * Keeps raw bytes as boxed Byte elements in a growable vector and offers text-style operations on
 * them. These cover appending strings or byte ranges, finding a string, swapping its first match,
 * and extracting the bytes between an opening and a closing tag. Conversions to and from String
 * use the platform default charset. Every element must be a Byte, or toString, toBytes and the
 * searches throw ClassCastException.
 */
package mobile.accuposdisplay;

import java.util.List;
import java.util.Vector;

public class ByteVector extends Vector{
	
	public ByteVector(List c) {
		super(c);
	}

	public ByteVector(){
		super();
	}
	
	public String toString(){
		int size = size();
		byte[] array = new byte[size];
		Object[] objArray = toArray();
		for(int i = 0; i < size; i++){
			array[i] = ((Byte)objArray[i]).byteValue();
		}
		return new String(array);
	}
	
	public byte[] toBytes(){
		int size = size();
		byte[] array = new byte[size];
		Object[] objArray = toArray();
		for(int i = 0; i < size; i++){
			array[i] = ((Byte)objArray[i]).byteValue();
		}
		return array;
	}
	
	/**
	 * Replaces only the first match. For "abcd" with replace("bc","XYZ"), the loop stops with i=2,
	 * so startPos=1. removeRange(1,3) leaves "ad", and X, Y and Z are inserted at 1 to 3, giving
	 * "aXYZd". With no match the vector stays unchanged.
	 */
	public void replace(String replaceStr, String replaceData){
		byte[] targetBytes = replaceStr.getBytes();
		byte[] replaceBytes = replaceData.getBytes();
		int replaceLen = replaceBytes.length;
		int targetLen = targetBytes.length;
		int largeSize = size() - targetLen + 1;
		boolean match = false;
		
		int i = 0;
		while(!match && i < largeSize){
			match = ((Byte)(get(i))).byteValue() == targetBytes[0];
			int c = 1;
			while(match && c < targetLen){
				match = ((Byte)(get(i+c))).byteValue() == targetBytes[c];
				c++;
			}
			i++;
		}
		if(match){
			int startPos = i - 1;
			int endPos = startPos + targetLen;
			removeRange(startPos,endPos);
			for(int p = startPos; p < startPos+replaceLen; p++)
				add(p,new Byte(replaceBytes[p-startPos]));
		}
	}
	
	/**
	 * For "<id>42</id>" and element "id", the opening tag is at 0. tagStart moves past it by the
	 * name length plus 2, to 4. The closing tag is at 6, so "42" is returned. Null is returned
	 * when either tag is missing or the content is empty. Both tags are located with find, so in
	 * large vectors only the tail is searched.
	 */
	public byte[] getElement(String element){
		int tagStart = -1;
		int tagEnd = -1;
		byte[] array = null;
		
		tagStart = find("<"+element+">");
		if(tagStart > -1){
			tagEnd = find("</"+element+">");
			int elementLen = element.length();
			tagStart = tagStart + elementLen + 2;
			if(tagEnd > tagStart){
				array = new byte[tagEnd - tagStart];
				for(int i = tagStart; i < tagEnd; i++)
					array[i-tagStart] = ((Byte)(get(i))).byteValue();
			}
		}
		
		return array; 
		
	}
	
	
	public int find(String str){
		byte[] targetBytes = str.getBytes();
		int strLen = targetBytes.length;
		int largeSize = size() - strLen + 1;
		boolean match = false;
		
		//Matches are expected near the end, so large vectors only search the last 200 positions.
		int i = 0;
		if(largeSize > 300){
			i = largeSize - 200;
		}
		
		while(!match && i < largeSize){
			match = ((Byte)(get(i))).byteValue() == targetBytes[0];
			int c = 1;
			while(match && c < strLen){
				match = ((Byte)(get(i+c))).byteValue() == targetBytes[c];
				c++;
			}
			i++;
		}
		
		int pos = -1;
		if(match){
			int startPos = i - 1;
			pos = startPos;
		}
		
		return pos;
	}
	
	
	public void appendString(String printData){	
		byte[] array = printData.getBytes();
		int len = array.length;
		for(int i = 0; i < len; i++){
			add(new Byte(array[i]));
			if(i%100000 == 0){
				Runtime.getRuntime().gc();
			}
		}
	}
	
	public void appendBytes(byte[] array){	
		for(byte b : array){
			add(Byte.valueOf(b));
		}
	}
	
	public void appendBytes(byte[] array, int limit){
		int size = array.length;
		if(size > limit)
			size = limit;
		for(int i = 0; i < size; i++){
			add(Byte.valueOf(array[i]));
		}
	}
	
	public void appendBytes(byte[] array, int offset, int size){
		if(array==null)
			return;
		int len = offset + size;
		// The end is clamped to the array length, so a size that runs past the array copies only
		// the bytes that exist.
		if(len > array.length) len = array.length;
		for(int i = offset; i < len; i++){
			add(Byte.valueOf(array[i]));
		}
	}

}
