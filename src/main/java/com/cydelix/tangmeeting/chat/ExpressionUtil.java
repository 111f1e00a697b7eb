/*
 * Finds emoticon escape text in a chat string and covers each occurrence with an ImageSpan, and
 * builds the escape text for a chosen image when sending. stringToExpression runs parse, which
 * checks characters against the letters table built from eMap's keys at class load, then passes
 * the matches to the list-based dealExpression. The Pattern-based dealExpression instead resolves
 * each regex match against R.drawable field names by reflection. expressionToString goes the other
 * way, through getKeyByValue.
 */
package com.cydelix.tangmeeting.chat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.cydelix.tangmeeting.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil {

	private static Map<String,Integer> eMap= new HashMap<String,Integer>(17);
	
	private static final String REGEX = "\\[a-z](2)";
	//最大表情转义字符个数，单次最多解析4个连续字符就行
	private static final int MAX_EXPRESSION_ESCAPE_CHAR = 4;
	//表情对应的字节字符为英文，每个字符码值必在0x00~0x7F之间
	private static boolean[][] letters = new boolean[MAX_EXPRESSION_ESCAPE_CHAR][0x7F];
	static {
		//预先初始化解析缓存
		for (String key : eMap.keySet()) {
	    	// Row i marks each character found at position i of some key, so parse can reject a
	    	// character by its position before building a candidate; only keys present when this
	    	// static block runs are included.
	    	for(int i=0,len=key.length(); i<len; i++) {
	    		letters[i][key.charAt(i)] = true;
	    	}
	    }
		
	}
	
	
    /**
     * 处理表情
     * 所有的表情以表情的格式[d]输入
     * @param context	上下文
     * @param spannableString	等待处理的字符串文本
     * @param patten	表情正则表达式
     * @param start	开始查找的坐标
     */
    public static void dealExpression(Context context, SpannableString spannableString, Pattern patten, int start)
            throws SecurityException, NoSuchFieldException, NumberFormatException, IllegalArgumentException,
            IllegalAccessException {

		Matcher matcher = patten.matcher(spannableString);
        while (matcher.find()) {//一旦找到一个表情机会退回重新查询
            String key = matcher.group();
            if (matcher.start() >= start) {
            	String temp = key.substring(1, key.length() - 1);//表情的名称
            	// The match minus its first and last character must name a field of R.drawable;
            	// otherwise getDeclaredField throws NoSuchFieldException out of this method.
            	int sc = Integer.parseInt(R.drawable.class.getDeclaredField(temp).get(null).toString());//通过反射找到该表情名称对应的资源
                if(sc==0) {
                    continue;
                }
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), sc);
                ImageSpan span = new ImageSpan(context, bitmap,ImageSpan.ALIGN_BASELINE);//将该表情图片换成表情
                int end = matcher.start() + key.length();
                spannableString.setSpan(span, matcher.start(), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Matches before start are skipped, so each recursive call places one span for the
                // first usable match at or after the previous span's end, and the break below then
                // ends this level. Recursion depth therefore grows with the number of emoticons.
                if (end < spannableString.length()) {//寻找剩余部分是否有表情
                    dealExpression(context, spannableString, patten, end);
                }
                break;
            }
		}
	}
    
    
    /**
     * 处理表情
     * @param context	上下文
     * @param spanStr	等待处理的字符串文本
     * @param exps	表情符的列表
     * @param smallSmiley	是否需要处理为小图标
     */
    public static void dealExpression(Context context, SpannableString spanStr, List<Expression> exps , boolean smallSmiley) {
    	Resources resources = context.getResources();
		for(Expression exp : exps) {
            Bitmap bitmap = BitmapFactory.decodeResource(resources, exp.resId);
            ImageSpan span = smallSmiley?(new ImageSpan(bitmap)):(new ImageSpan(context, bitmap));
            // Expression.end is inclusive, so end+1 is the exclusive span end.
            spanStr.setSpan(span, exp.start, exp.end+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
    
    /**
     * 处理表情
     * @param context	上下文
     * @param emotion	待处理的字符串
     * @param showSmallSmiley	是否需要显示为小表情
     * @return	处理好的字符串实例
     */
    public static SpannableString stringToExpression(Context context , String emotion , boolean showSmallSmiley) {
    	List<Expression> exps = parse(emotion);
    	SpannableString spannableString = new SpannableString(emotion);
    	if(!TextUtils.isEmpty(spannableString)) {
    		dealExpression(context, spannableString, exps, showSmallSmiley);
    	}
    	return spannableString;
    }
    
    /**
     * 查找字符串中的表情
     * @param emotion	要查找的字符串
     * @return	emotions list
     */
    public static List<Expression> parse(String emotion) {
    	List<Expression> exps = new ArrayList<Expression>(0);
    	if(!TextUtils.isEmpty(emotion)) {
    		int len = emotion.length();
    		char[] tmp = new char[MAX_EXPRESSION_ESCAPE_CHAR];
        	for(int i=0,k=0; i<len; i++) {
        		char c = emotion.charAt(i);
        		// k counts the characters of the current candidate, and a character is accepted
        		// only while fewer than four are held and it is marked at position k in letters.
        		// On rejection, i-=k plus the loop's i++ restarts one character after the
        		// candidate's first character. With only the key "ab", "xab" rejects x at k=0,
        		// takes a and b, and records start 1, end 2.
        		if(k<MAX_EXPRESSION_ESCAPE_CHAR && c>0&&c<=0x7F && letters[k][c]) {
        			tmp[k] = c;
        			k++;
        			// A key is recorded as soon as a held prefix of two or more characters is in
        			// eMap, so with keys "ab" and "abc" the text "abc" yields only "ab", and k
        			// restarts at the following character.
        			if(k>=2) {
        				String key = String.valueOf(tmp, 0, k);
        				if(eMap.containsKey(key)) {
        					Expression exp = new Expression();
        					exp.start = i - k + 1;
        					exp.end = i;
        					exp.resId = eMap.get(key);
        					exps.add(exp);
        					k=0;
        				}
        			}
        		} else {
        			// 未匹配时回退到本次匹配起点的下一个字符重新查找
        			i-=k;
        			k = 0;
        		}
        	}
    	}
    	return exps;
    }

    private static class Expression {
    	public int start;
    	public int end;
    	public int resId;
    }
    
    /** 说明： 该方法用于将图片资源转换成字符串，供发送时使用 
     * @param context
     * @param smileyResId  表情资源
     * @param smileyName   表情的对应的字符串名称
     * @return	SpannableString
     */
    public static SpannableString expressionToString(Context context, int smileyResId,String smileyName){
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), smileyResId);
        ImageSpan span = new ImageSpan(context, bitmap,ImageSpan.ALIGN_BASELINE);//将该表情图片换成表情
        // If no key maps to smileyResId, the result is an empty SpannableString and the decoded
        // bitmap goes unused.
        String emojiStr = getKeyByValue(smileyResId);
        SpannableString emojiSpannableString;
        if(!TextUtils.isEmpty(emojiStr)) {
        	emojiSpannableString = new SpannableString(emojiStr);
            emojiSpannableString.setSpan(span, 0, emojiStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
        	emojiSpannableString = new SpannableString("");
        }
        return emojiSpannableString;  
    }

    /**
     * 根据资源ID查找表情字符串
     * @param value	表情资源ID
     * @return	map key
     */
	private static String getKeyByValue(int value) {
		Iterator<String> ite = eMap.keySet().iterator();
		while(ite.hasNext()) {
			String key = ite.next();
			// Returns the first key in the HashMap's iteration order whose value equals the ID, so
			// when several keys share an ID, which one is returned is not fixed.
			if(value == eMap.get(key)) {
				return key;
			}
		}
		return null;
	}
}
