package com.example.ui;

import com.alnemex.newstarway.entity.MessageEntity;

import java.util.List;

/**
 * Persistence contract for MessageEntity. All keys, including msgId, acid and index, are passed as
 * strings.
 */
public interface MessageEntityDao {
	public void save(MessageEntity m);

	public void update(MessageEntity m, String id);

	public void delete(String id);

	public MessageEntity findByIdAndAcid(String msgId, String acid);

	List<MessageEntity> findAllWithAcidWithIndex(String acid, String index);

}
