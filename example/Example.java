import com.galtaro.commom.context.ClassPathXmlApplicationContext;
import com.galtaro.commom.sqlutil.SqlUtil;

/** Takes a bean wired by beans.xml from the container, then builds SQL for the user it finds. */
public class Example {
    private UserRepo repo;

    public void setUserRepo(UserRepo repo) {
        this.repo = repo;
    }

    public static void main(String[] args) throws Exception {
        Example example = (Example) ClassPathXmlApplicationContext.getInstance().getBean("example");
        System.out.println("userRepo: " + example.repo.getClass().getName());
        User user = example.repo.find(1);
        System.out.println(SqlUtil.querySqlBuild(user));
        System.out.println(SqlUtil.insertSqlAndValueBuild(User.class, user));
    }
}
