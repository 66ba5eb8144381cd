/*
 * Builds query, insert and update SQL with SqlUtil from three entity classes and checks the exact
 * strings and error messages. User covers a primary key, a length limit, an integer, a date
 * compared with >= and a column left out of the select list. Account covers columns marked isNull
 * No, a boxed integer and a double. NoTable has no @Table and a field without @Column, so it
 * exercises the failure paths.
 */
package com.galtaro.commom.sqlutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.galtaro.commom.sqlutil.Column.ColumnTaype;
import com.galtaro.commom.sqlutil.Column.DateTag;
import com.galtaro.commom.sqlutil.Column.IsNull;
import com.galtaro.commom.sqlutil.Column.PrimaryKeyTag;
import com.galtaro.commom.sqlutil.Column.Tag;

import java.sql.Timestamp;
import java.util.Date;

import org.junit.jupiter.api.Test;

class SqlUtilTest {

    @Table("t_user")
    static class User {
        /**
         * The primary key is left out of the insert column list and the SET list, and in
         * updateSqlBuild the WHERE term is taken from the condition object.
         */
        @Column(columnName = "id", columnType = ColumnTaype.integer, primaryKeyTag = PrimaryKeyTag.Yes)
        int id;
        @Column(columnName = "name", columnCount = 16)
        String name;
        @Column(columnName = "age", columnType = ColumnTaype.integer)
        int age;
        /**
         * Queries compare this column with >= instead of =.
         */
        @Column(columnName = "created", columnType = ColumnTaype.date, dateTag = DateTag.GREATERTHANOREQUAL)
        Date created;
        /**
         * isQueryResult No drops note from the select list, yet note is still inserted and
         * updated.
         */
        @Column(columnName = "note", isQueryResult = Tag.No)
        String note;

        public int getId() { return id; }
        public String getName() { return name; }
        public int getAge() { return age; }
        public Date getCreated() { return created; }
        public String getNote() { return note; }
    }

    @Table("t_account")
    static class Account {
        /**
         * columnCount 5 lets "alice" (5 characters) through and rejects "alicia" (6).
         */
        @Column(columnName = "login", columnCount = 5, isNull = IsNull.No)
        String login;
        /**
         * No columnCount, so no length check applies, and the default value is written as it
         * stands.
         */
        @Column(columnName = "nick", isNull = IsNull.No)
        String nick = "no columnCount";
        /**
         * A boxed Integer: 7 becomes '7', and null becomes NULL in the SET list.
         */
        @Column(columnName = "score", columnType = ColumnTaype.integer)
        Integer score;
        @Column(columnName = "rate", columnType = ColumnTaype.doub)
        double rate = 1.5;

        public String getLogin() { return login; }
        public String getNick() { return nick; }
        public Integer getScore() { return score; }
        public double getRate() { return rate; }
    }

    static class NoTable {
        /**
         * Declared integer on a String field, so columnTypeCheck refuses it.
         */
        @Column(columnName = "code", columnType = ColumnTaype.integer)
        String code;
        String plain;

        public String getCode() { return code; }
    }

    /**
     * One day after the epoch. Timestamp text depends on the default time zone, so TS is computed
     * the same way the SQL is.
     */
    private static final Date CREATED = new Date(86400000L);
    private static final String TS = new Timestamp(CREATED.getTime()).toString();

    private static User user(String name, int age, Date created) {
        User user = new User();
        user.name = name;
        user.age = age;
        user.created = created;
        return user;
    }

    @Test
    void querySqlBuild() throws Exception {
        // Each condition is appended as " and col=value" after "where 1=1 ", hence the two spaces.
        // The quote is doubled, the age and id of 0 are left out, and the date uses >=.
        assertEquals("select id AS id,name AS name,age AS age,created AS created from \"t_user\" where 1=1 "
                + " and name='o''brien' and created>='" + TS + "'", SqlUtil.querySqlBuild(user("o'brien", 0, CREATED)));
        // With name and created null and age 3, only age remains, quoted as text like any value.
        assertEquals("select id AS id,name AS name,age AS age,created AS created from \"t_user\" where 1=1 "
                + " and age='3'", SqlUtil.querySqlBuild(user(null, 3, null)));
        Exception e = assertThrows(Exception.class, () -> SqlUtil.querySqlBuild(new NoTable()));
        assertEquals("对象属性: java.lang.String " + NoTable.class.getName() + ".plain 没有对应的数据库字段！", e.getMessage());
    }

    @Test
    void insertSqlBuild() throws Exception {
        // insertSqlBuild leaves the table name unquoted and writes one ? per non-key column. The
        // value form quotes the table name and writes NULL for null fields.
        assertEquals("INSERT INTO t_user (name,age,created,note)VALUES(?,?,?,?)", SqlUtil.insertSqlBuild(User.class));
        assertEquals("INSERT INTO \"t_user\" (name,age,created,note)VALUES('bob','3','" + TS + "',NULL)",
                SqlUtil.insertSqlAndValueBuild(User.class, user("bob", 3, CREATED)));
        // a ? inside a value is not taken for a placeholder
        assertEquals("INSERT INTO \"t_user\" (name,age,created,note)VALUES('a?b','3',NULL,NULL)",
                SqlUtil.insertSqlAndValueBuild(User.class, user("a?b", 3, null)));

        Account account = new Account();
        account.login = "alice";
        account.score = 7;
        // The default nick and the double 1.5 are quoted like the strings.
        assertEquals("INSERT INTO \"t_account\" (login,nick,score,rate)VALUES('alice','no columnCount','7','1.5')",
                SqlUtil.insertSqlAndValueBuild(Account.class, account));
        account.login = "alicia";
        // The length check runs while values are written, so the whole insert fails.
        Exception e = assertThrows(Exception.class, () -> SqlUtil.insertSqlAndValueBuild(Account.class, account));
        assertEquals("目标字段: login最大长度是: 5", e.getMessage());
    }

    @Test
    void columnChecksRefuseBadValues() throws Exception {
        Column name = User.class.getDeclaredField("name").getAnnotation(Column.class);
        // "sixteen-chars-ok" has exactly 16 characters and passes; "seventeen-chars!!" has 17 and
        // throws.
        SqlUtil.columnCountCheck(User.class.getMethod("getName"), name, user("sixteen-chars-ok", 0, null));
        Exception e = assertThrows(Exception.class,
                () -> SqlUtil.columnCountCheck(User.class.getMethod("getName"), name, user("seventeen-chars!!", 0, null)));
        assertEquals("目标字段: name最大长度是: 16", e.getMessage());
        // columnCount left at 0: no length check
        Column note = User.class.getDeclaredField("note").getAnnotation(Column.class);
        User longNote = user(null, 0, null);
        longNote.note = "a long note";
        SqlUtil.columnCountCheck(User.class.getMethod("getNote"), note, longNote);

        Column code = NoTable.class.getDeclaredField("code").getAnnotation(Column.class);
        // A String getter on an integer column fails the type check, while the int getter of age
        // passes.
        assertThrows(Exception.class, () -> SqlUtil.columnTypeCheck(NoTable.class.getMethod("getCode"), code));
        SqlUtil.columnTypeCheck(User.class.getMethod("getAge"), User.class.getDeclaredField("age").getAnnotation(Column.class));
    }

    @Test
    void updateSqlBuild() throws Exception {
        User condition = new User();
        condition.id = 7;
        // SET quotes each non-key column name and writes NULL for the null note. WHERE holds only
        // id='7' because the condition's null and zero fields are left out.
        assertEquals("UPDATE \"t_user\" SET \"name\"='bob',\"age\"='3',\"created\"='" + TS + "',\"note\"=NULL WHERE 1=1 and id='7'",
                SqlUtil.updateSqlBuild(User.class, user("bob", 3, CREATED), condition));
        Account account = new Account();
        account.login = "alice";
        Account byLogin = new Account();
        byLogin.login = "bob";
        byLogin.nick = null;
        // The null score becomes NULL in SET. WHERE holds only login='bob', even though
        // byLogin.rate is 1.5.
        assertEquals("UPDATE \"t_account\" SET \"login\"='alice',\"nick\"='no columnCount',\"score\"=NULL,\"rate\"='1.5' WHERE 1=1 and login='bob'",
                SqlUtil.updateSqlBuild(Account.class, account, byLogin));
    }

    @Test
    void entityWithoutTableThrows() {
        // A class without @Table fails with a RuntimeException that carries the message asserted
        // below.
        RuntimeException e = assertThrows(RuntimeException.class, () -> SqlUtil.insertSqlBuild(NoTable.class));
        assertEquals("实体对象没有对应的表名！", e.getMessage());
    }
}
