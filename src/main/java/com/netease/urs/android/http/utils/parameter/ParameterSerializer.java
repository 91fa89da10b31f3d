package com.netease.urs.android.http.utils.parameter;

import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.message.BasicNameValuePair;
import com.netease.urs.android.http.utils.parameter.annotation.Exclude;
import com.netease.urs.android.http.utils.parameter.annotation.FormField;
import com.netease.urs.android.http.utils.parameter.impl.ArrayFieldHandler;
import com.netease.urs.android.http.utils.parameter.impl.CollectionFieldHandler;
import com.netease.urs.android.http.utils.parameter.impl.DefaultFieldHandler;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;
import com.netease.urs.android.http.utils.parameter.library.ValueConverter;
import com.netease.urs.android.http.utils.parameter.library.NameValueCreator;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**参数序列化
 * 支持不定层级的继承属性的序列化
 * 支持自定义单个属性值达到自行定制序列化的目的
 * 支持序列化结果二次定制*/
public class ParameterSerializer{
	
	/**
	 * Default creator. Setting it to null makes every later pair creation throw
	 * NullPointerException.
	 */
	private static NameValueCreator nameValueCreator = new NameValueCreator(){
		@Override
		public NameValuePair create(String name, String value) {
			return new BasicNameValuePair(name, value);
		}
	};
	
	/**
	 * Starts null, so it must be set before serializing any non-null field marked useConverter.
	 */
	private static ValueConverter valueConverter;

	
	/**
	 * The first matching handler wins; DefaultFieldHandler is kept out and used only as the
	 * fallback.
	 */
	private static List<FieldHandler> fieldHandlers = new ArrayList<FieldHandler>();
	static{
		fieldHandlers.add(new CollectionFieldHandler());	
		fieldHandlers.add(new ArrayFieldHandler());
	}
	
	public static void setValueConverter(ValueConverter converter){
		valueConverter=converter;
	}
	
	public static void setNameValueCreator(NameValueCreator creator){
		nameValueCreator=creator;
	}
	
	public static NameValueCreator getNameValueCreator()
	{
		if (nameValueCreator == null)
		{
			throw new NullPointerException("No NameValueCreator Specified");
		}
		return nameValueCreator;
	}
	/**将参数序列化位NamedValuePair列表
	 * @param obj 参数
	 * @return 参数列表，如果<code>obj</code>不是序列化参数，即没有任何序列化Field，返回空列表不为Null
	 * @throws ParameterSerializerException
	 * @see NameValuePair
	*/
	public static List<NameValuePair> serialize(Parameterizable obj) throws ParameterSerializerException{
		List<NameValuePair> val = new ArrayList<NameValuePair>();
		if(obj!=null){
			// onPreSerialize runs before any field is read, so it can still change field values.
			boolean hook = obj instanceof SerializationHook;
			if(hook)
				((SerializationHook)obj).onPreSerialize();
			
			serializeFields(obj.getClass(),obj,val,obj.addNullValue());
			
			if(hook){
				// A null result keeps the generated list.
				List<NameValuePair> result = ((SerializationHook)obj).onSerialized(val);
				if(result!=null){
					val = result;
				}
			}
		}
		return val;
	}
	
	/**
	 * Subclass fields come first, then each superclass in turn, stopping at Object. Any exception
	 * is wrapped in ParameterSerializerException.
	 */
	static void serializeFields(Class<?> cls,Object obj,List<NameValuePair> val,boolean addNullValueFields) throws ParameterSerializerException{
		if(Object.class.equals(cls))
			return ;
		try{
			Field[] fields = cls.getDeclaredFields();
			for(Field field:fields){
				// Lets private fields be read.
				field.setAccessible(true);
				int mod = field.getModifiers();
				if(Modifier.isStatic(mod))continue;
				if(isIgnored(field))continue;
				Class<?> type = field.getType();
				String name = field.getName();
				Object obj_val = field.get(obj);
				
				FormField formField = field.getAnnotation(FormField.class);
				boolean useConverter = false;
				if(formField!=null){
					// name wins; alternateName is used only when name is null or whitespace.
					if(!isBlank(formField.name())){
						name = formField.name();
					}else if(!isBlank(formField.alternateName())){
						name = formField.alternateName();
					}
					useConverter = formField.useConverter();
				}
				// This runs before the null check, so a non-null result is added even for null
				// fields and skips the converter and handlers.
				if(obj instanceof FieldFormatter){
					String formatValue = ((FieldFormatter)obj).work(field, name, obj_val);
					if(formatValue!=null){
						addPair(val, name, formatValue);
						continue;
					}
				}
				// Null fields are dropped unless addNullValue is true.
				if(addNullValueFields||obj_val!=null){
					if(useConverter){
						// Null becomes "" here, so the converter never receives null.
						addPair(val, name, obj_val==null?"":valueConverter.convert(obj_val));
						continue;
					}
					boolean supported = false;
					for(FieldHandler handler:fieldHandlers){
						if(handler.supports(field, type)){
							handler.serialize(field, name, obj_val, val);
							supported = true;
							break;
						}
					}
					if(!supported)
						new DefaultFieldHandler().serialize(field, name, obj_val, val);
				}
			}
		}catch(Exception e){throw new ParameterSerializerException(e);}
		serializeFields(cls.getSuperclass(),obj,val,addNullValueFields);
	}
	
	private static void addPair(List<NameValuePair> list,String key,String val){
		list.add(getNameValueCreator().create(key, val));
	}
	
	static boolean isBlank(String in){
		return in==null||in.trim().length()==0;
	}
	
	private static boolean isIgnored(Field field)
	{
		if (Modifier.isTransient(field.getModifiers()))
			return true;
		return field.getAnnotation(Exclude.class) != null;
	}
}
