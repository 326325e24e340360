package cn.dorridex.carcar;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig profileDaoConfig;
    private final DaoConfig contactDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig contactInviteDaoConfig;
    private final DaoConfig relationShipDaoConfig;
    private final DaoConfig attentionShipDaoConfig;
    private final DaoConfig dialogDaoConfig;
    private final DaoConfig messageDaoConfig;
    private final DaoConfig blockShipDaoConfig;

    private final ProfileDao profileDao;
    private final ContactDao contactDao;
    private final UserDao userDao;
    private final ContactInviteDao contactInviteDao;
    private final RelationShipDao relationShipDao;
    private final AttentionShipDao attentionShipDao;
    private final DialogDao dialogDao;
    private final MessageDao messageDao;
    private final BlockShipDao blockShipDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        profileDaoConfig = daoConfigMap.get(ProfileDao.class).clone();
        profileDaoConfig.initIdentityScope(type);

        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        contactDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        contactInviteDaoConfig = daoConfigMap.get(ContactInviteDao.class).clone();
        contactInviteDaoConfig.initIdentityScope(type);

        relationShipDaoConfig = daoConfigMap.get(RelationShipDao.class).clone();
        relationShipDaoConfig.initIdentityScope(type);

        attentionShipDaoConfig = daoConfigMap.get(AttentionShipDao.class).clone();
        attentionShipDaoConfig.initIdentityScope(type);

        dialogDaoConfig = daoConfigMap.get(DialogDao.class).clone();
        dialogDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        blockShipDaoConfig = daoConfigMap.get(BlockShipDao.class).clone();
        blockShipDaoConfig.initIdentityScope(type);

        profileDao = new ProfileDao(profileDaoConfig, this);
        contactDao = new ContactDao(contactDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        contactInviteDao = new ContactInviteDao(contactInviteDaoConfig, this);
        relationShipDao = new RelationShipDao(relationShipDaoConfig, this);
        attentionShipDao = new AttentionShipDao(attentionShipDaoConfig, this);
        dialogDao = new DialogDao(dialogDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);
        blockShipDao = new BlockShipDao(blockShipDaoConfig, this);

        registerDao(Profile.class, profileDao);
        registerDao(Contact.class, contactDao);
        registerDao(User.class, userDao);
        registerDao(ContactInvite.class, contactInviteDao);
        registerDao(RelationShip.class, relationShipDao);
        registerDao(AttentionShip.class, attentionShipDao);
        registerDao(Dialog.class, dialogDao);
        registerDao(Message.class, messageDao);
        registerDao(BlockShip.class, blockShipDao);
    }
    
    public void clear() {
        profileDaoConfig.getIdentityScope().clear();
        contactDaoConfig.getIdentityScope().clear();
        userDaoConfig.getIdentityScope().clear();
        contactInviteDaoConfig.getIdentityScope().clear();
        relationShipDaoConfig.getIdentityScope().clear();
        attentionShipDaoConfig.getIdentityScope().clear();
        dialogDaoConfig.getIdentityScope().clear();
        messageDaoConfig.getIdentityScope().clear();
        blockShipDaoConfig.getIdentityScope().clear();
    }

    public ProfileDao getProfileDao() {
        return profileDao;
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public ContactInviteDao getContactInviteDao() {
        return contactInviteDao;
    }

    public RelationShipDao getRelationShipDao() {
        return relationShipDao;
    }

    public AttentionShipDao getAttentionShipDao() {
        return attentionShipDao;
    }

    public DialogDao getDialogDao() {
        return dialogDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public BlockShipDao getBlockShipDao() {
        return blockShipDao;
    }

}
