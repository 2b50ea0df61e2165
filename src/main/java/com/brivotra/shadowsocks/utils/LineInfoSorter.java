package com.brivotra.shadowsocks.utils;

import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.CollectionUtils;
import com.brivotra.shadowsocks.entity.LineInfo;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 线路信息排序工具类。
 * 提供多种排序策略，通过反射调用线路对象的 getter 方法进行动态排序。
 */
public class LineInfoSorter {  
	  
	/** 
	 * 根据线路ID升序排序。
	 * 通过调用 LineInfo.getId() 方法反射获取排序 key。
	 *  
	 * @param list 待排序的线路列表
	 * @return 排序后的线路列表，如果 list 为空则返回 null
	 */  
	public static List<LineInfo> sortById(List<LineInfo> list) {  
		// Empty or null input returns null, not the list; callers must check for null.
		if (CollectionUtils.isEmpty(list))
			return null;
		ReflectSorter<LineInfo> sorter = new ReflectSorter<LineInfo>();  
		// Sorts the given list in place and returns that same list.
		sorter.sort(list, "getId","asc");
		return list;  
	}  

	/**
	 * 根据指定方法名升序排序。
	 *
	 * @param list          待排序的线路列表
	 * @param targetMethod  要调用的 getter 方法名（如 "getId"、"getName"）
	 * @return 排序后的线路列表，如果 list 为空则返回 null
	 */
	public static List<LineInfo> sortBy(List<LineInfo> list, String targetMethod) {
		if (CollectionUtils.isEmpty(list)) return null;
		ReflectSorter<LineInfo> sorter = new ReflectSorter<>();
		sorter.sort(list, targetMethod, "asc");
		return list;
	}

	/**
	 * 根据指定方法名和排序顺序排序。
	 *
	 * @param list          待排序的线路列表
	 * @param targetMethod  要调用的 getter 方法名
	 * @param sortOrde      排序顺序，"desc" 表示降序，其他值表示升序
	 * @return 排序后的线路列表，如果 list 为空则返回 null
	 */
	public static List<LineInfo> sortByOrder(List<LineInfo> list, String targetMethod, String sortOrde) {
		if (CollectionUtils.isEmpty(list)) return null;
		ReflectSorter<LineInfo> sorter = new ReflectSorter<>();
		sorter.sort(list, targetMethod,sortOrde);
		return list;
	}

	public static class ReflectSorter<E> {

		/**
		 * 性能不是很好
		 * @param list 需要进行排序的list集合
		 * @param targetMethod 进行比较的 getter 方法名
		 */
		@SuppressWarnings(value = { "unchecked", "rawtypes"})
		public void sort(List<E> list, final String targetMethod, final String sortOrde) {
			// Keys are compared as strings from toString(), so numbers order by text: "10" comes
			// before "9".
			Collections.sort(list, new Comparator() {
				public int compare(Object a, Object b) {
					int ret = 0;
					try {
						// A missing getter or a failed call is logged and the pair counts as
						// equal, so the sort goes on instead of throwing.
						Method method = a.getClass().getMethod(targetMethod);
						Method method2 = b.getClass().getMethod(targetMethod);
						// Only the exact string "desc" reverses the order; null or any other value
						// sorts ascending.
						if (sortOrde != null && "desc".equals(sortOrde)) {
							// A getter returning null makes toString() throw, which the catch
							// turns into equal.
							ret = method2.invoke(b).toString().compareTo(method.invoke(a).toString());
						} else {
							ret = 	method.invoke(a).toString().compareTo(method2.invoke(b).toString());//考虑正序反序
						}
					} catch (Exception e) {
						LogUtils.i("sort exception = " +e);
					}
					return ret;
				}
			});
		}
	}
}
