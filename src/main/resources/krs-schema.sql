CREATE TABLE SKRSViewMapping (
	idSKRSViewMapping BIGINT PRIMARY KEY,
	register VARCHAR(255),
	datatype VARCHAR(255),
	version BIGINT,
	tableName VARCHAR(255),
	createdDate TIMESTAMP
);
CREATE TABLE SKRSColumns (
	viewMap BIGINT,
	isPID INT,
	tableColumnName VARCHAR(255),
	feedColumnName VARCHAR(255),
	feedPosition INT,
	dataType INT,
	maxLength INT
);
