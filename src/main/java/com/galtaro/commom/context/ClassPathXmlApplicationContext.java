/*
 * Builds objects from the classpath file beans.xml and hands them out by id. The constructor makes
 * two passes over the bean elements. The first creates each object through its no-arg constructor
 * and stores it in a static map under its id. The second calls a setter for each property element,
 * passing the bean its ref names. A nested holder class makes the single instance on the first
 * getInstance call. getBean reads the same static map.
 */
package com.galtaro.commom.context;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Description: 自定义beanFactory，加载beans.xml文件
 * 
 * 实现beanFactory的接口，可以灵活拓展bean的获取方式
 * 
 */

public class ClassPathXmlApplicationContext implements BeanFactory {
	/**
	 * Filled only by the constructor and keyed by bean id; a repeated id replaces the earlier
	 * object.
	 */
	private static Map<String, Object> beans = new HashMap<>();
	private static final Logger LOGGER = LoggerFactory.getLogger(ClassPathXmlApplicationContext.class);

	@SuppressWarnings("unchecked")
	private ClassPathXmlApplicationContext() {
		/* 解析beans.xml文件，生成对象，放入Map中 */
		try {
			SAXBuilder sb = new SAXBuilder();
			// 禁止解析外部实体
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			LOGGER.info(String.valueOf(this.getClass().getClassLoader().getResource("")));
			Document doc = sb.build(this.getClass().getClassLoader().getResource("beans.xml"));
			Element root = doc.getRootElement();
			List<Element> beanList = root.getChildren("bean");
			// Every bean is created before any wiring, so a property may ref a bean declared later
			// in the file.
			for (int i = 0; i < beanList.size(); i++) {
				Element element = beanList.get(i);
				String id = element.getAttributeValue("id");
				String clazz = element.getAttributeValue("class");

				// Needs an accessible no-arg constructor; any failure here becomes the
				// RuntimeException below.
				Object o = Class.forName(clazz).newInstance();
				beans.put(id, o);

			}
			for (int i = 0; i < beanList.size(); i++) {
				Element element = beanList.get(i);
				String id = element.getAttributeValue("id");
				Object o = beans.get(id);
				List<Element> propertys = element.getChildren("property");
				for (Element elementTemp : propertys) {
					String name = elementTemp.getAttributeValue("name");
					String ref = elementTemp.getAttributeValue("ref");
					/* 注入bean关联依赖*/
					Object beanObject = beans.get(ref);
					// Property name "userDao" gives "setUserDao"; an empty name throws on
					// substring.
					String methodName = "set" + name.substring(0, 1).toUpperCase() + name.substring(1);
					// The setter's parameter type must be the referenced bean's first interface
					// from getInterfaces, or its concrete class when it has none; a ref to an
					// unknown id leaves beanObject null and fails here.
					Method m = o.getClass().getMethod(methodName,
							beanObject.getClass().getInterfaces().length > 0 ? beanObject.getClass().getInterfaces()[0] : beanObject.getClass());
					m.invoke(o, beanObject);

				}

			}
		} catch (Exception e) {
			// 加载或注入失败时抛出，getInstance()不会交出未完成注入的实例
			throw new RuntimeException("加载beans.xml失败！", e);
		}
	}

	/* 使用懒加载方式初始化ApplicationContext单例实例 */
	private static class ApplicationContextInstance {
		/**
		 * Runs when the holder class is first initialized, so the JVM builds it once; if the
		 * constructor throws, class initialization fails and later calls fail too.
		 */
		private static ClassPathXmlApplicationContext applicationContextInstance = new ClassPathXmlApplicationContext();

		public static ClassPathXmlApplicationContext getInstance() {
			return applicationContextInstance;
		}
	}

	/* 获取单例ApplicationContext实例 */
	public static ClassPathXmlApplicationContext getInstance() {
		return ApplicationContextInstance.getInstance();
	}

	/**
	 * 获取实例对象
	 * @param beanName 名称
	 * @return Object 实例对象
	 */
	@Override
	public Object getBean(String beanName) {
		if (!StringUtils.isEmpty(beanName)) {
			// Once loading has run, a beans.xml with no bean elements leaves the map empty, and
			// this call only returns the existing instance.
			if (beans.isEmpty()) {
				getInstance();
			}
			// Unknown names return null.
			return beans.get(beanName);
		} else {
			// Null or empty names are rejected before the map is read.
			throw new NullPointerException("查询实例失败，实例名称为空！");
		}
	}
}
