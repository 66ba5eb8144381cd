package com.galtaro.commom.context;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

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
		assertSame(factory.getBean("repo"), service.repo);
	}

	@Test
	void emptyIdThrowsAndUnknownIdGivesNull() {
		BeanFactory factory = ClassPathXmlApplicationContext.getInstance();
		assertThrows(NullPointerException.class, () -> factory.getBean(""));
		assertNull(factory.getBean("unknown"));
	}
}
