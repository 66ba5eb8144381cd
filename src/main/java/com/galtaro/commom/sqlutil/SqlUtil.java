/*
 * Builds SELECT, INSERT and UPDATE statements as plain text by reflecting over a class's declared
 * fields and their Column annotations, taking the table name from its Table annotation. Values are
 * read through public getX getters named after each field and inlined as literals: strings quoted
 * with single quotes doubled, numbers quoted, dates as Timestamp text and null as NULL. getData
 * supplies parallel lists of attribute names and columns to the insert and update builders.
 * insertSqlAndValueBuild first emits one ? per column and then fills them from getter values.
 * Where clauses treat null values and Integer 0 as absent.
 */
package com.galtaro.commom.sqlutil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SqlUtil {

    /**
     * 查询sql构建
     * @param model    数据实体对象
     * @return         返回的是sql语句 */
    public static String querySqlBuild(Object model) throws Exception{
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        Class classSource = model.getClass();
        // Only declared fields are used, inherited ones excluded. Any declared field without
        // Column, static ones included, makes this throw.
        Field fields[] = classSource.getDeclaredFields();

        //循环遍历所有的实体成员变量添加查询字段
        for(Field field:fields){
            // 如果field没有Column注解，则抛出异常
			if(!field.isAnnotationPresent(Column.class)){
				throw new Exception("对象属性: "+field+" 没有对应的数据库字段！");
			}
			// 设置Accessible为true，则field不使用封装
            field.setAccessible(true);
            //获取Column实例
			Column column = field.getAnnotation(Column.class);
			//取出字段名称
			String columnName = column.columnName();
			//取出此字段的查询结果标识
            Column.Tag queryResultTag = column.isQueryResult();
            // At least one field must be selected, since the trailing comma is removed without a
            // check afterwards.
            if(queryResultTag.equals(Column.Tag.Yes)){
                String attributeName = field.getName();
                // Field userName on column user_name adds "user_name AS userName,", so result
                // columns carry the attribute names.
                sb.append(columnName).append(" AS ").append(attributeName).append(",");
            }
        }
        //去掉最后一个逗号
        sb = sb.deleteCharAt(sb.length()-1);
        String tableName = getTableName(classSource);
        // where 1=1 lets every condition appended after it start with " and ".
        sb.append(" from ").append("\""+tableName+"\"").append(" where 1=1 ");
        // Conditions come from the same model's non-null values, so the one object both chooses
        // columns and filters rows.
        sb = sqlConditionBuild(model,sb,classSource,fields);
        return sb.toString();
    }

    /**
     * 插入sql语句构建
     * @param clazz        数据实体类名对象
     * @return             返回的是sql语句
     */
    public static  String insertSqlBuild(Class<?> clazz) throws Exception{
        // Builds only the placeholder skeleton. This overload leaves the table name unquoted,
        // whereas the entity overloads double-quote it.
        StringBuilder sb = new StringBuilder();
        String tableName = getTableName(clazz);
        sb.append("INSERT INTO ").append(tableName).append(" (");
        // getData(Class) skips primary keys and stores plain column names, not Column instances.
        Map<String, List<Object>> data = getData(clazz);
        return insertSqlBuild(sb,data);
    }
    /**
     * 用例生成sql语句构建
     * @param clazz        数据用例实体对象类名对象
     * @param <T>          数据用例实体类型
     * @return             返回的是sql语句
     */
    public static  <T> String insertSqlBuild(Class<?> clazz,T entity) throws Exception{
        StringBuilder sb = new StringBuilder();
        String tableName = getTableName(clazz);
        sb.append("INSERT INTO ").append("\""+tableName+"\"").append(" (");
        // The column list depends on the entity's current values, because fields marked
        // ignoreNullTag Yes are dropped when null or zero.
        Map<String, List<Object>> data = getData(clazz, entity);
        return insertSqlBuild(sb,data);
    }
    /**
     * 用例生成sql语句构建
     * @param calzz        数据用例实体对象类名对象
     * @param <T>          数据用例实体类型
     * @return             返回的是sql语句
     */
    public static  <T> String insertSqlAndValueBuild(Class<?> calzz,T entity) throws Exception{
        String sql = insertSqlBuild(calzz,entity);
        // Recomputed with the same entity, so its lists line up with the placeholders only while
        // the getters return the same null or zero state as in the call above.
        Map<String, List<Object>> data = getData(calzz, entity);
        List<Object> attributes = data.get("attribute");
        List<Object> columns = data.get("column");

        // Values are placed counting from the end. For index i, the (size-i)-th ? from the end is
        // still the i-th unfilled one, since all later ones are untouched; with 3 columns, i=0
        // fills the 3rd from the end, which is the first. Counting from the end keeps a ? inside
        // an already inserted value from being taken as a placeholder.
        for(int i=0;i<attributes.size();i++){
            String fieldName = (String) attributes.get(i);
            // Field userName gives the getter name getUserName. getMethod finds only public
            // methods and throws NoSuchMethodException otherwise.
            Column column = (Column) columns.get(i);
            //拼接出set相应属性get方法，生成方法的name
            String MethodName ="get"+fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
            //获取方法的实例，classxxx.class是对象的类对象
            Method method = calzz.getMethod(MethodName);
            try {
                // Null and length checks run before the type check, so a string column whose
                // getter returns another type fails at the String cast in columnCountCheck.
                columnCountCheck(method,column,entity);
                // Once this check passes, the return type is one the branches below handle, so
                // every placeholder gets filled.
                columnTypeCheck(method,column);
                //判断属性属于那种类型，并且执行相应的get方法然后赋值给该属性
                if(method.getReturnType()== String.class){
                    String fieldValue = (String)method.invoke(entity);
                    // Null becomes bare NULL. Text is quoted with single quotes doubled, so O'Neil
                    // becomes 'O''Neil'.
                    sql = fillPlaceholder(sql,attributes.size()-i,fieldValue == null ? "NULL" : "'"+escapeSql(fieldValue)+"'");
                }else if(method.getReturnType() == int.class || method.getReturnType() == Integer.class
                        || method.getReturnType() == double.class || method.getReturnType() == Double.class
                        || method.getReturnType() == float.class || method.getReturnType() == Float.class){
                    Object fieldValue = method.invoke(entity);
                    // Numbers are also quoted, so 5 becomes '5'.
                    sql = fillPlaceholder(sql,attributes.size()-i,fieldValue == null ? "NULL" : "'"+fieldValue+"'");
                }else if(method.getReturnType() == Date.class) {
                    Date fieldValue = (Date) method.invoke(entity);
                    if (fieldValue != null) {
                        // Timestamp text has the form yyyy-mm-dd hh:mm:ss.fffffffff.
                        sql = fillPlaceholder(sql,attributes.size()-i,"'"+new Timestamp(fieldValue.getTime())+"'");
                    } else {
                        sql = fillPlaceholder(sql,attributes.size()-i,"NULL");
                    }
                }
            }catch (Exception e){
                // Rethrows unchanged, so the caller sees the original check or reflection
                // exception.
                throw e;
            }
        }
        return sql;
    }
    /**
     * 更新sql语句构建
     * @param clazz        数据实体类名对象
     * @param <T>          更新sql更新值
     * @param <E>          更新sql的参数化查询值
     * @return             返回的是sql语句
     */
    public static  <T,E> String updateSqlBuild(Class<?> clazz,T entity,E condition) throws Exception{
        StringBuilder sb = new StringBuilder();
        String tableName = getTableName(clazz);
        sb.append("UPDATE ").append("\""+tableName+"\"").append(" SET ");
        // SET values follow getData's rules: primary keys are never updated, and fields marked
        // ignoreNullTag Yes are left out when null or zero.
        Map<String, List<Object>> data= getData(clazz, entity);
        sb = getUpdateSqlBeforWhere(data,clazz, entity, sb);
        //拼接where后面的条件
        sb.append(" WHERE 1=1");
        // Condition getters come from clazz, so condition must be an instance of that class. Its
        // null and zero values add no filter, and with none set the update matches every row.
        sb =getUpdateSqlAfterWhere(clazz, condition, sb);
        return sb.toString();
    }


    /**
     * sql构建的sql条件构建
     * @param model
     * @param sbSource
     * @param classSource
     * @param fields
     * @return
     * @throws Exception
     */
    private static StringBuilder sqlConditionBuild(Object model,StringBuilder sbSource,Class<?> classSource,Field[] fields)throws Exception{
        // Appends to the caller's builder in place and returns the same object.
        StringBuilder sb = sbSource;
        for(Field field:fields){
            // 如果field没有Column注解，则抛出异常
            if(!field.isAnnotationPresent(Column.class)){
                // Same requirement as the select list, but thrown unchecked here.
                throw new RuntimeException("对象属性: "+field+" 没有对应的数据库字段！");
            }
            // 设置Accessible为true，则field不使用封装
            field.setAccessible(true);
            //获取Column实例
            Column column = field.getAnnotation(Column.class);
            //取出字段名称
            String columnName = column.columnName();
            //取出字段是不是需要作为查询参数标识
            Column.Tag queryConditionTag = column.isQueryCondition();
            if(queryConditionTag.equals(Column.Tag.Yes)){
                String fieldName = field.getName();
                //拼接出此字段的get方法，生成方法的name
                String MethodName ="get"+fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
                //获取方法的实例，classxxx.class是对象的类对象
                Method method = classSource.getMethod(MethodName);
                //判断各属性是否为空如果不为空则自动加到sql语句里面
                if(method.invoke(model)!=null){
                    // Integer zero counts as unset. An int getter is boxed by invoke, so a
                    // primitive int field at 0 never filters either.
                    if(method.invoke(model) instanceof Integer && Integer.valueOf(method.invoke(model).toString())==0){
                        continue;
                    }
                    // Only String, int or Integer, and Date getters add conditions; a non-null
                    // double or float value adds nothing.
                    if(method.getReturnType()== String.class){
                        String fieldValue = (String)method.invoke(model);
                        sb.append(" and "+columnName+"='"+escapeSql(fieldValue)+"'");
                    }else if(method.getReturnType() == int.class ||method.getReturnType() == Integer.class){
                        Integer fieldValue = (Integer)method.invoke(model);
                        sb.append(" and "+columnName+"='"+fieldValue+"'");
                    }else if(method.getReturnType() == Date.class){
                        Date fieldValue = (Date)method.invoke(model);
                        Column.DateTag dateTag = column.dateTag();
                        // dateTag picks the comparison operator. LESSTHAN and GREATERTHAN match no
                        // branch and add no condition for the date.
                        if(dateTag.equals(Column.DateTag.LESSTHANOREQUAL)) {
                            sb.append(" and "+columnName+"<='"+new Timestamp(fieldValue.getTime())+"'");
                        }else if(dateTag.equals(Column.DateTag.GREATERTHANOREQUAL)){
                            sb.append(" and "+columnName+">='"+new Timestamp(fieldValue.getTime())+"'");
                        }else if(dateTag.equals(Column.DateTag.EQUALTO)){
                            sb.append(" and "+columnName+"='"+new Timestamp(fieldValue.getTime())+"'");
                        }else if(dateTag.equals(Column.DateTag.UNEQUALTO)){
                            sb.append(" and "+columnName+"!='"+new Timestamp(fieldValue.getTime())+"'");
                        }
                    }
                }
            }
        }
        return sb;
    }
    /**
     * 获取where前面的update语句
     * @param data
     * @param clazz
     * @param entity
     * @param sb
     * @param <T>
     * @return
     */
    private static <T> StringBuilder getUpdateSqlBeforWhere(Map<String, List<Object>> data,Class<?> clazz,T entity,StringBuilder sb)throws Exception{
        List<Object> attributes = data.get("attribute");
        List<Object> columns = data.get("column");

        // attributes and columns are parallel lists of equal length from getData.
        for(int i=0;i<columns.size();i++){
            String fieldName = (String) attributes.get(i);
            Column column = (Column) columns.get(i);
            //拼接出set相应属性get方法，生成方法的name
            String MethodName ="get"+fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
            //获取方法的实例，classxxx.class是对象的类对象
            Method method = clazz.getMethod(MethodName);
            //判断属性属于那种类型，并且执行相应的get方法然后赋值给该属性
            if(method.getReturnType()== String.class){
                String fieldValue = (String)method.invoke(entity);
                // Here the column name is double-quoted, unlike in the where clause built later.
                sb.append("\""+column.columnName()+"\"="+(fieldValue == null ? "NULL" : "'"+escapeSql(fieldValue)+"'")+",");
            }else if(method.getReturnType() == int.class ||method.getReturnType() == Integer.class
                    || method.getReturnType() == double.class || method.getReturnType() == Double.class
                    || method.getReturnType() == float.class || method.getReturnType() == Float.class){
                Object fieldValue = method.invoke(entity);
                sb.append("\""+column.columnName()+"\"="+(fieldValue == null ? "NULL" : "'"+fieldValue+"'")+",");
            }else if(method.getReturnType() == Date.class){
                Date fieldValue = (Date)method.invoke(entity);
                // A null date is still written, as NULL, whenever getData kept the field.
                if(fieldValue!=null) {
                    sb.append("\""+column.columnName()+"\"='"+ new Timestamp(fieldValue.getTime())+"',");
                }else {
                    sb.append("\""+column.columnName()+"\"=NULL,");
                }
            }
        }
        // Removes the trailing comma, so at least one column must remain after getData's
        // filtering.
        sb =sb.deleteCharAt(sb.length()-1);
        return sb;
    }
    /**
     * 获取where后面的语句
     * @param clazz
     * @param sbSOurce
     * @param <E>
     * @return
     */
    private static <E> StringBuilder getUpdateSqlAfterWhere(Class<?> clazz,E condition,StringBuilder sbSOurce)throws Exception{
        // Fields come from clazz, not from condition's own class.
        Field fields[] = clazz.getDeclaredFields();
        return sqlConditionBuild(condition,sbSOurce,clazz,fields);
    }

    /**
     * 替换插入sql中的占位符，值中可能含有?，所以从末尾数起：其后的占位符都还未替换
     * @param sql       插入sql语句
     * @param fromEnd   从末尾数起第几个?
     * @param value     替换的值
     * @return          替换后的sql语句
     */
    private static String fillPlaceholder(String sql,int fromEnd,String value){
        // Steps back fromEnd times from the end. In "(?,?,?)" with fromEnd 2, the first step finds
        // the last ? and the second finds the middle one, which is replaced. With fewer than
        // fromEnd ? left, index becomes -1 and substring throws.
        int index = sql.length();
        for(int i=0;i<fromEnd;i++){
            index = sql.lastIndexOf('?',index-1);
        }
        return sql.substring(0,index)+value+sql.substring(index+1);
    }

    /**
     * 转义字符串值中的单引号，防止sql注入
     * @param value     字符串值
     * @return          转义后的值，null时返回null
     */
    private static String escapeSql(String value){
        // Only single quotes are doubled. Null passes through, for callers that test for null
        // first.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 获取数据实体类在数据库对应的表名
     * @param clazz     数据实体类的class对象
     * @return          返回对应表名
     */
    private static String getTableName(Class<?> clazz){
        //检查是否有Table注解
        if(!clazz.isAnnotationPresent(Table.class)){
            // Every builder needs the class to carry Table, or this unchecked exception stops it.
            throw new RuntimeException("实体对象没有对应的表名！");
        }
        //获取Table实例
        Table table = clazz.getAnnotation(Table.class);
        //返回表名
        return table.value();
    }
    /**
     * 获取表的所有字段集合以及对应的属性集合
     * @param clazz    此方法会自动跳过主键字段，主要用于取表中列和属性
     * @return         map，里面包含get("column")和get("attribute")两个数组，如果两个值的索引正好一一对应，就是一个准完整的实体
     */
    public static  Map<String, List<Object>> getData(Class<?> clazz) {
        //初始化Map
        Map<String, List<Object>>  data = new LinkedHashMap<String, List<Object>> ();
        // Parallel lists: index i of column and of attribute describe the same field, in
        // getDeclaredFields order.
        List<Object> columns = new LinkedList<Object>();
        List<Object> attributes = new LinkedList<Object>();
        //获取此类的所有字段
        Field fields[] = clazz.getDeclaredFields();
        //循环遍历所有的实体成员变量添加查询字段
        for(Field field:fields){
            //如果field有Column注解，则有效
            if(field.isAnnotationPresent(Column.class)){
                //设置Accessible为true，则filed不使用封装
                field.setAccessible(true);
                //获取Column实例
                Column column = field.getAnnotation(Column.class);
                //取出字段名称
                String columnName = column.columnName();
                //取出字段是不是主键的
                Column.PrimaryKeyTag primaryKeyTag = column.primaryKeyTag();
                // 如果不是主键的就取出数据
                if(primaryKeyTag.equals(Column.PrimaryKeyTag.No)){
                    attributes.add(field.getName());
                    // This overload stores the column name string, while the entity overload
                    // stores the Column annotation itself.
                    columns.add(columnName);
                }
            }
        }
        //存放字段名称到数组
        data.put("column", columns);
        //存放属性到数组
        data.put("attribute", attributes);
        return data;
    }
    /**
     * 获取表的所有字段集合以及对应的属性集合
     * @param clazz    此方法会自动跳过：1：主键字段，2：值为null或0并且ignoreNullTag属性为Yes的字段
     * @return         map，里面包含get("column")和get("attribute")两个数组，如果两个值的索引正好一一对应，就是一个准完整的实体
     */
    public static <T> Map<String, List<Object>> getData(Class<?> clazz,T entity) throws Exception{
        //初始化Map
        Map<String, List<Object>>  data = new LinkedHashMap<String, List<Object>> ();
        List<Object> columns = new LinkedList<Object>();
        List<Object> attributes = new LinkedList<Object>();
        //获取此类的所有字段
        Field fields[] = clazz.getDeclaredFields();
        //循环遍历所有的实体成员变量添加查询字段
        for(Field field:fields){
            //如果field有Column注解，则有效
            if(field.isAnnotationPresent(Column.class)){
                //设置Accessible为true，则filed不使用封装
                field.setAccessible(true);
                //获取Column实例
                Column column = field.getAnnotation(Column.class);
                //取出字段是不是主键的
                Column.PrimaryKeyTag primaryKeyTag = column.primaryKeyTag();
                //取出忽略空字段标志
                Column.IgnoreNullTag ignoreNullTag = column.ignoreNullTag();
                //拼接出此字段的get方法，生成方法的name
                String fieldName = field.getName();
                // The getter is resolved for every annotated field, primary keys included, so key
                // fields also need a public getter.
                String MethodName ="get"+fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
                //获取方法的实例，classxxx.class是对象的类对象
                Method method = clazz.getMethod(MethodName);
                if(primaryKeyTag.equals(Column.PrimaryKeyTag.No)){
                    //值为null或0时，只有不忽略空值才加入
                    if(method.invoke(entity)==null || (method.invoke(entity) instanceof Integer && Integer.valueOf(method.invoke(entity).toString())==0)){
                        if(ignoreNullTag.equals(Column.IgnoreNullTag.No)) {
                            attributes.add(field.getName());
                            columns.add(column);
                        }else{
                            continue;
                        }
                    }else{
                        attributes.add(field.getName());
                        columns.add(column);
                    }
                }
            }
        }
        //存放字段名称到数组
        data.put("column", columns);
        //存放属性到数组
        data.put("attribute", attributes);
        return data;
    }

    /**
     * 获取插入sql语句
     * @param sb               此对象是一个未完成的sql语句，用于拼接，完成这个方法的主要任务
     * @param data             此集合里面包含了两个list集合一个是table的字段集合，另一个是此数据实体的每个成员变量对象的集合
     *                         这两个集合的元素的索引一一相对应，其中另字段集合的List的key值为：column，另属性集合的key值为：attribute
     * @return                 返回完整的sql语句
     */
    private  static  String insertSqlBuild(StringBuilder sb, Map<String, List<Object>>  data){

        // For columns a and b this produces (a,b)VALUES(?,?) after the caller's prefix: one ? per
        // column, with column names unquoted.
        List<Object> columns = data.get("column");
        //循环数据组装成空的sql语句
        for(int i=0;i<columns.size();i++){
            Object column = columns.get(i);
            //getData(Class)存放的是字段名称，getData(Class,T)存放的是Column实例
            String columnName = column instanceof Column ? ((Column)column).columnName() : String.valueOf(column);
            sb.append(columnName).append(",");
        }
        //去掉最后一个逗号
        sb =sb.deleteCharAt(sb.length()-1);
        sb.append(")").append("VALUES").append("(");
        for(int i=0;i<columns.size();i++){
            sb.append("?").append(",");
        }
        // Like the removal above, this assumes at least one column.
        sb.deleteCharAt(sb.length()-1);
        sb.append(")");
        return sb.toString();
    }
    /**
     * Accepts primitive or boxed getters. integer needs int or Integer, string needs String, date
     * needs java.util.Date, and flo or doub accept double, Double, float or Float. A mismatch
     * throws a checked Exception naming the column.
     */
    public static  void columnTypeCheck(Method method, Column column) throws  Exception{
        Column.ColumnTaype columnType = column.columnType();
        Class<?> returnType = method.getReturnType();
        if(columnType.equals(Column.ColumnTaype.integer)){
            if(returnType != int.class  && returnType != Integer.class){
                throw new Exception("字段名称: "+column.columnName()+" 要求的数据类型实体返回值不一致!");
            }
        }else if(columnType.equals(Column.ColumnTaype.string)) {
            if (returnType != String.class ) {
                throw new Exception("字段名称: "+column.columnName()+" 要求的数据类型实体返回值不一致!");
            }
        }else if(columnType.equals(Column.ColumnTaype.date)){
            if( returnType != Date.class)
                throw new Exception("字段名称: "+column.columnName()+" 要求的数据类型实体返回值不一致!");
        }else if(columnType.equals(Column.ColumnTaype.flo) || columnType.equals(Column.ColumnTaype.doub)){
            if(returnType != double.class && returnType != Double.class &&
                    returnType != float.class && returnType != Float.class)
                throw new Exception("字段名称: "+column.columnName()+" 要求的数据类型实体返回值不一致!");
        }
    }
    public static <T> void columnCountCheck(Method method, Column column,T entity) throws Exception {

        String result = null;
        // Only string columns are checked. The getter value is cast to String, so a non-String
        // getter throws ClassCastException here.
        if(column.columnType().equals(Column.ColumnTaype.string)) {
            result = (String)method.invoke(entity);
            int columnCount = column.columnCount();
            // IsNull No forbids null. Either way, the limit applies only when columnCount is above
            // 0 and counts chars: with 16, a 17-char value throws.
            if(column.isNull().equals(Column.IsNull.No)) {
                if(result == null)
                    throw new Exception("字段: "+column.columnName()+"不允许为null");
                if (columnCount > 0 && result.length() > columnCount) {
                    throw new Exception("目标字段: "+column.columnName()+"最大长度是: "+columnCount);
                }
            }else{
                if(result != null)
                    if (columnCount > 0 && result.length() > columnCount) {
                        throw new Exception("目标字段: "+column.columnName()+"最大长度是: "+columnCount);
                    }
            }
        }
    }
}
