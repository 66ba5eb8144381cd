/*
 * Marks an entity field as a table column and tells SqlUtil how to treat it. It sets whether the
 * field is selected or filtered on, which operator dates use, and whether it is a primary key left
 * out of INSERT and UPDATE lists. It also sets whether null or zero values are dropped, and what
 * type and length an insert must pass.
 */
package com.galtaro.commom.sqlutil;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
*   此注解用在类成员变量
*   此注解使用说明
*   例如：@Column(columnName="name",columnCount=16,columnType=ColumnTaype.string,isQueryResult=Tag.Yes,isQueryCondition=Tag.Yes,dateTag=DateTag.EQUALTO)
*   columnName属性： 是必选项，该值为此数据对象对应的表的字段名,columnCount属性是可选项：string类型字段的长度检查使用此值,
*   columnType属性：是可选项，默认为string，此属性值为enum类型ColumnTaype,它的
*   值包含integer,string,flo,doub,date，这些值表示此属性的值是什么类型，这个属性在插入sql构建时发挥作用，也就是
*   会检查实体对象的该属性的值是不是属于它设定的类型，如果不是会抛出异常，isQueryResult属性是可选项，它的值为一个
*   Tag枚举类型值sql查询构建器会根据此属性值判断是否将该字段查询出来。isQueryCondition是可选项，给此属性赋值Tag.Yes
*   表示此列需要作为条件被查询，反之不需要。dateTag属性是可选项，此属性只有在columnType为date型时起作用，作用
*   是让使用者选择查询此时间字段时是使用大于等于，等于，不等于，还是小于等于，如果不选择，则采用等于
 *  primaryKeyTag属性是可选项 表示此属性是不是表的主键 ，如果选yes则表示是主键
*  ignoreNullTag:忽略空值，表示是否忽略值为null的字段
*  ignoreNullTagByUpdate:表示更新的时候是否更新空值字段
 */
@Target(value = {ElementType.FIELD })
@Retention(value = RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface Column {
	//定义表的字段名称
	String columnName();
	//定义字段长度，它的值只针对columnType为string类型时用于长度检查
	int columnCount() default 0;
	//定义表的字段内容是否能为空
	IsNull isNull() default IsNull.Yes;
	//此属性定义此字段需要填写的数据的类型，此属性的设定值将会在插入sql构建时检查输入的值的类型是
	//否与此属性一致，如果不一致就抛出异常
    ColumnTaype  columnType() default ColumnTaype.string ;
    //定义此列是是否作为结果查询标志
    Tag isQueryResult() default Tag.Yes;
    //定义此列是否作为参数化查询标志
    Tag isQueryCondition() default Tag.Yes;
    //是否使用时间范围查询
    DateTag dateTag() default DateTag.EQUALTO;
    //定义此属性是不是表的主键 ，如果选yes则表示是主键
    PrimaryKeyTag primaryKeyTag() default PrimaryKeyTag.No;
    //为Yes时，值为null或0的字段会被跳过
    IgnoreNullTag ignoreNullTag() default IgnoreNullTag.No;
    //更新的时候是否更新空值字段
    IgnoreNullTag ignoreNullTagByUpdate() default IgnoreNullTag.No;
    //定义字段类型
    static enum ColumnTaype{
        /**
         * This is the default type. columnTypeCheck then requires a String getter, and
         * columnCountCheck measures length only for this type.
         */
        string,
        integer,
        date,
        /**
         * doub and flo are checked alike: either accepts a double, Double, float or Float getter.
         */
        doub,
        flo
    }
    // SqlUtil's condition builder appends a date condition only for LESSTHANOREQUAL,
    // GREATERTHANOREQUAL, EQUALTO and UNEQUALTO. LESSTHAN and GREATERTHAN add none.
    static enum DateTag{
        LESSTHAN,
        GREATERTHAN,
        LESSTHANOREQUAL,
        GREATERTHANOREQUAL,
        UNEQUALTO,
        EQUALTO
    }
	//参数枚举
	static enum Tag{
	  Yes,
	  No
	}
	
	//里面可填内容枚举
	static enum IsNull{
		Yes,
		No
	}
	//主键枚举
	static enum PrimaryKeyTag{
	  /**
	   * Yes keeps the field out of insert columns and update SET lists, while select and where
	   * clauses still include it.
	   */
	  Yes,
	  No
	}
	// With Yes, getData(Class, entity) drops a non-key field whose getter returns null or Integer
	// 0. With No, that field is written as NULL or '0'.
	static enum IgnoreNullTag{
	  Yes,
	  No
	}
	
}
