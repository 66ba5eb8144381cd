package com.galtaro.commom.sqlutil;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *   此注解用在数据实体类上，例如：@Table("t_user")
 *   value属性：此实体对应的表名
 */
@Target(value = {ElementType.TYPE })
@Retention(value = RetentionPolicy.RUNTIME)
@Documented
public @interface Table {
    //定义表名
    String value();
}
