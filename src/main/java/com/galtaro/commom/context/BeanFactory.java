/*
 * Declares lookup of an object by bean name, implemented by ClassPathXmlApplicationContext.
 */
package com.galtaro.commom.context;

public interface BeanFactory {
	public Object getBean(String beanName);
}
