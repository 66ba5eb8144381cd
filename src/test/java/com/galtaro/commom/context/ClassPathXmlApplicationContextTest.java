/*
 * Checks the singleton container returned by ClassPathXmlApplicationContext.getInstance. The first
 * two tests read the beans.xml on the test class path, which must define a bean service of type
 * Service and a bean repo of type MemoryRepo for it to reference. The third test loads the
 * container afresh with its own beans.xml, under a class loader that has no resource for the empty
 * path.
 */
package com.galtaro.commom.context;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class ClassPathXmlApplicationContextTest {

	public interface Repo {
	}

	public static class MemoryRepo implements Repo {
	}

	public static class Service {
		Repo repo;

		public void setUserRepo(Repo repo) {
			this.repo = repo;
		}
	}

	@Test
	void getBeanHandsOutBeansWiredByRef() {
		BeanFactory factory = ClassPathXmlApplicationContext.getInstance();
		Service service = (Service) factory.getBean("service");
		assertInstanceOf(MemoryRepo.class, service.repo);
		// Looking up repo again gives the very object injected into service, so each bean is made
		// once and then shared.
		assertSame(factory.getBean("repo"), service.repo);
	}

	@Test
	void emptyIdThrowsAndUnknownIdGivesNull() {
		BeanFactory factory = ClassPathXmlApplicationContext.getInstance();
		// An empty id ends in NullPointerException, while an id that beans.xml lacks gives null.
		assertThrows(NullPointerException.class, () -> factory.getBean(""));
		assertNull(factory.getBean("unknown"));
	}

	@Test
	void loadsWithoutAClassPathRootAndThrowsWhenABeanCannotBeMade() throws Throwable {
		assertInstanceOf(ArrayList.class, beanFrom("<beans><bean id=\"list\" class=\"java.util.ArrayList\"/></beans>", "list"));
		// A class that cannot be loaded breaks the container's static setup, so invoking
		// getInstance raises ExceptionInInitializerError.
		assertThrows(ExceptionInInitializerError.class,
				() -> beanFrom("<beans><bean id=\"missing\" class=\"no.such.Bean\"/></beans>", "missing"));
	}

	/**
	 * A fresh container with the given beans.xml, from a class loader that, like one of a single
	 * packaged jar, has no resource for the empty path.
	 */
	private static Object beanFrom(String beansXml, String id) throws Throwable {
		Path dir = Files.createTempDirectory("context");
		Path beans = Files.write(dir.resolve("beans.xml"), beansXml.getBytes(StandardCharsets.UTF_8));
		// The temporary directory makes this beans.xml visible. The other entries give the
		// container class and the XML, logging and string libraries it uses.
		URL[] urls = { dir.toUri().toURL(), location(ClassPathXmlApplicationContext.class), location(SAXBuilder.class),
				location(LoggerFactory.class), location(StringUtils.class) };
		// The platform loader is the parent, so the test's class path is hidden. The container
		// class is therefore defined again, with fresh static state, and reads only this
		// beans.xml.
		try (URLClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader()) {
			@Override
			public URL getResource(String name) {
				// Returns null for the empty name, as the loader of a single packaged jar does.
				return name.isEmpty() ? null : super.getResource(name);
			}
		}) {
			// Reflection is needed because this class is a different Class object from the
			// imported one; getInstance is static, hence the null target.
			Object context = loader.loadClass(ClassPathXmlApplicationContext.class.getName()).getMethod("getInstance").invoke(null);
			return context.getClass().getMethod("getBean", String.class).invoke(context, id);
		} catch (InvocationTargetException e) {
			// Rethrows the exception raised inside getInstance or getBean instead of the
			// reflective wrapper.
			throw e.getCause();
		} finally {
			// The file goes first because Files.delete fails on a directory that still has
			// entries.
			Files.delete(beans);
			Files.delete(dir);
		}
	}

	private static URL location(Class<?> type) {
		return type.getProtectionDomain().getCodeSource().getLocation();
	}
}
